/*
 * Callbacks a paged list sends its host when setup ends, a page leaves, or one is chosen.
 */
package privilin.com.peipei.ui.video.tiktok;

public interface OnViewPagerListener {
    //空闲状态
    void onInitComplete();
    //释放视频
    void onPageRelease(boolean isNext,int position);
    //播放视频
    void onPageSelected(int position,boolean isBottom);
}
