/*
 * Lists images from MediaStore in a grid of cells a third of the grid's width and returns the
 * user's pick through PickerContract. onCreate reads the mode flags and wires the buttons and the
 * grid. It then loads the photos at once if read permission is granted, or else after the
 * permission request returns. photos holds the loaded entries in grid order and picked holds the
 * chosen ones in tap order. The adapter redraws every cell from both lists, framing the chosen
 * ones. finishWith packs the list and the state of the original checkbox into an OK result and
 * closes.
 */
package privilin.com.peipei.ui.chat.JChat.images;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import privilin.com.peipei.R;
import privilin.com.peipei.ui.chat.JChat.PhotoInfo;
import privilin.com.peipei.ui.chat.JChat.PickerContract;

/**
 * The phone's photos, newest first. In single mode ("muti_select_mode" false) a tap returns that
 * photo; otherwise taps mark up to "muti_select_size_limit" photos and tv_done returns them. With
 * "support_original" the user may ask for the original files (cb_original). The result is read with
 * PickerContract.
 */
public class PickerAlbumActivity extends AppCompatActivity {
    private static final int REQUEST_READ = 7;

    private final List<PhotoInfo> photos = new ArrayList<PhotoInfo>();
    private final ArrayList<PhotoInfo> picked = new ArrayList<PhotoInfo>();
    private boolean multi;
    private int limit;
    private CheckBox original;
    private TextView done;
    private TextView empty;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picker_album);
        multi = getIntent().getBooleanExtra("muti_select_mode", false);
        // Without an extra from the caller the limit is 9.
        limit = getIntent().getIntExtra("muti_select_size_limit", 9);
        original = findViewById(R.id.cb_original);
        original.setVisibility(getIntent().getBooleanExtra("support_original", false) ? View.VISIBLE : View.GONE);
        done = findViewById(R.id.tv_done);
        done.setVisibility(multi ? View.VISIBLE : View.GONE);
        done.setOnClickListener(v -> {
            // An empty selection returns nothing and leaves the activity open.
            if (!picked.isEmpty()) {
                finishWith(picked);
            }
        });
        empty = findViewById(R.id.tv_empty);
        findViewById(R.id.fl_back).setOnClickListener(v -> finish());

        GridView grid = findViewById(R.id.gv_photos);
        adapter = new PhotoAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, position, id) -> {
            // Grid positions index photos directly, since the adapter serves photos in the same
            // order.
            PhotoInfo photo = photos.get(position);
            if (!multi) {
                ArrayList<PhotoInfo> one = new ArrayList<PhotoInfo>();
                one.add(photo);
                finishWith(one);
            } else if (picked.contains(photo)) {
                picked.remove(photo);
            } else if (picked.size() < limit) {
                picked.add(photo);
            } else {
                // At the limit, further taps only show a message; e.g. with limit 9 a tenth photo
                // is refused until one is unmarked.
                Toast.makeText(this, "最多选择" + limit + "张", Toast.LENGTH_SHORT).show();
            }
            // The count text and the cell frames are refreshed after every tap.
            done.setText("发送(" + picked.size() + ")");
            adapter.notifyDataSetChanged();
        });

        // From API 33 reading images needs READ_MEDIA_IMAGES; before that READ_EXTERNAL_STORAGE.
        String permission = Build.VERSION.SDK_INT >= 33 ? "android.permission.READ_MEDIA_IMAGES"
                : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            load();
        } else {
            requestPermissions(new String[]{permission}, REQUEST_READ);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // load runs whatever the answer and for any request code; a refusal is handled inside
        // load, which leaves the album empty.
        load();
    }

    private void load() {
        // Cleared first so that a second load does not add duplicate entries.
        photos.clear();
        Cursor c = null;
        try {
            // Column 0 is the file path and column 1 the size, read by index below; sorting by
            // DATE_ADDED descending puts the newest first.
            c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE}, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (c != null && c.moveToNext()) {
                String path = c.getString(0);
                // Rows with no path, or whose file no longer exists, are skipped, so every entry
                // names an existing file.
                if (path != null && new File(path).isFile()) {
                    photos.add(new PhotoInfo(path, c.getLong(1)));
                }
            }
        } catch (SecurityException e) {
            // no permission: the album stays empty
        } finally {
            if (c != null) {
                c.close();
            }
        }
        empty.setVisibility(photos.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    private void finishWith(ArrayList<PhotoInfo> result) {
        setResult(RESULT_OK, PickerContract.makeResult(result, original.isChecked()));
        finish();
    }

    private class PhotoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object getItem(int position) {
            return photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView view = (ImageView) convertView;
            if (view == null) {
                view = new ImageView(PickerAlbumActivity.this);
                // A cell's side is a third of the grid width, e.g. 360 px in a 1080 px wide grid;
                // before layout the width is 0 and 240 px is used. Recycled views keep the size
                // they were made with.
                int size = parent.getWidth() > 0 ? parent.getWidth() / 3 : 240;
                view.setLayoutParams(new AbsListView.LayoutParams(size, size));
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            PhotoInfo photo = photos.get(position);
            BitmapFactory.Options o = new BitmapFactory.Options();
            // Decodes at an eighth of each side for a small thumbnail, e.g. 4000x3000 becomes
            // 500x375.
            o.inSampleSize = 8;
            view.setImageBitmap(BitmapFactory.decodeFile(photo.getAbsolutePath(), o));
            // A picked cell gets 8 px padding so the pink background shows as a frame. The other
            // cells get none and a transparent background, which also resets recycled views.
            int frame = picked.contains(photo) ? 8 : 0;
            view.setPadding(frame, frame, frame, frame);
            view.setBackgroundColor(picked.contains(photo) ? Color.parseColor("#FF4081") : Color.TRANSPARENT);
            return view;
        }
    }
}
