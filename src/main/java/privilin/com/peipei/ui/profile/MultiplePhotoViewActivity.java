/*
 * Full-screen gallery that pages through image URI strings passed in the launching Intent,
 * starting at a given index. onCreate reads the list and start position, sets a DraweePagerAdapter
 * on the pager, links the dot indicator to the pager and only then jumps to the position. Each
 * page is a zoomable Fresco drawee built on demand by the adapter. Tapping a page or the back view
 * closes the activity, and the download action saves the image at the pager's current index.
 */
package privilin.com.peipei.ui.profile;

import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

import java.util.List;

import me.relex.circleindicator.CircleIndicator;
import me.relex.photodraweeview.PhotoDraweeView;

import privilin.com.peipei.R;
import privilin.com.peipei.utils.CustomView.MultiTouchViewPager;
import privilin.com.peipei.utils.ImageDownloadUtil;

/**
 * @Description:可以多张图一起滑动的photoview Activity
 */
public class MultiplePhotoViewActivity extends AppCompatActivity {

    MultiTouchViewPager mViewPager;
    CircleIndicator mIndicator;
    ImageView mBack;
    List<String> photos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiple_photo_view);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        int position = intent.getIntExtra("MULTIPLE_PHOTO_VIEW_PAGER_CURRENT_POSITION", 0);
        photos = intent.getStringArrayListExtra("MULTIPLE_PHOTO_URI");

        mViewPager = findViewById(R.id.view_pager);
        mIndicator = findViewById(R.id.indicator);
        mBack = findViewById(R.id.back);

        mViewPager.setAdapter(new DraweePagerAdapter(photos));
        mIndicator.setViewPager(mViewPager);
        // Set after the adapter is attached so the index refers to a populated pager; the position
        // extra defaults to 0, the first photo.
        mViewPager.setCurrentItem(position);

        //返回键点击事件
        mBack.setOnClickListener(v -> {
            finish();
        });

    }

    //下载图片
    @OnClick(R.id.download)
    void downloadImage(){
        // Adapter positions map one-to-one onto photos, so the current item picks the URI of the
        // image on screen.
        ImageDownloadUtil.getInstance(getApplicationContext()).downImageFromUrl(photos.get(mViewPager.getCurrentItem()));
        Toast.makeText(this,"保存成功",Toast.LENGTH_SHORT).show();
    }


    /**
     * Inner class so a tap on any page can call the activity's finish directly.
     */
    public class DraweePagerAdapter extends PagerAdapter {

        private List<String> mList;

        public DraweePagerAdapter(List<String> list) {
            mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as the key object, so an identity check
            // is enough.
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The key object is the PhotoDraweeView added in instantiateItem, so it can be removed
            // as-is.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final PhotoDraweeView photoDraweeView = new PhotoDraweeView(container.getContext());
            // A single tap on the image closes the gallery, just like the back button.
            photoDraweeView.setOnViewTapListener((view, x, y) -> finish());

            PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder();
            controller.setUri(Uri.parse(mList.get(position)));
            // Hands over the view's current controller so Fresco can reuse it rather than allocate
            // another.
            controller.setOldController(photoDraweeView.getController());
            controller.setControllerListener(new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(
                        String id,
                        @Nullable ImageInfo imageInfo,
                        @Nullable Animatable anim) {
                    super.onFinalImageSet(id, imageInfo, anim);
                    // No image info means there is no size to report, so the zoom view is left
                    // unchanged.
                    if (imageInfo == null) {
                        return;
                    }
                    // Gives the zoomable view the decoded image's real size so its fit and zoom
                    // bounds match the picture.
                    photoDraweeView.update(imageInfo.getWidth(), imageInfo.getHeight());
                }
            });
            photoDraweeView.setController(controller.build());
            // A failed add is only logged; the view is still returned as the page key.
            try {
                container.addView(photoDraweeView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return photoDraweeView;
        }
    }

}
