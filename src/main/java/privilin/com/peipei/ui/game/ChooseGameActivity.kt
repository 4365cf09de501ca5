/*
 * Tabs and pages both read the platforms list, so the pager is empty until initData's platform
 * request fills that list and calls notifyDataSetChanged, after which TabLayout rebuilds one tab
 * per entry from getPageTitle. Each page is built from one platform's id and name, and a tap
 * inside it comes back through chooseEventCallback, which sets the result and closes the screen.
 * The apply button reads the same list at the pager's current index, so it depends on the
 * platforms having loaded.
 */
package privilin.com.peipei.ui.game

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.aliyun.common.utils.ToastUtil
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import privilin.com.peipei.R
import privilin.com.peipei.base.BaseActivity
import privilin.com.peipei.base.bindLifeCycle
import privilin.com.peipei.model.game.Games
import privilin.com.peipei.model.game.Platforms
import privilin.com.peipei.ui.matching.MatchingViewModel

/**
 * Picks a game: one tab per platform, each a GameListFragment grid. The chosen game goes back with
 * result code 101 and the extras platformName, platFormId and GAME (the game as JSON).
 * "申请" asks for a game missing from the current platform (AddNewGameActivity).
 */
class ChooseGameActivity : BaseActivity() {

    /**
     * Shared by the pager adapter and the apply button; its order is the tab order, as the server
     * returned it.
     */
    private val platforms = ArrayList<Platforms>()

    override fun initLayout(): Int {
        return R.layout.activity_choose_game
    }

    override fun initView() {
        val pager = findViewById<ViewPager>(R.id.vp_games)
        pager.adapter = PlatformPageAdapter(supportFragmentManager)
        findViewById<TabLayout>(R.id.tbl_platform).setupWithViewPager(pager)
        findViewById<TextView>(R.id.tv_add_game).setOnClickListener {
            // getOrNull covers a tap before the platforms arrive (empty list, currentItem 0),
            // which would otherwise throw IndexOutOfBoundsException.
            val platform = platforms.getOrNull(pager.currentItem) ?: return@setOnClickListener
            val intent = Intent(this, AddNewGameActivity::class.java)
            intent.putExtra("platId", platform.id.toString())
            startActivity(intent)
        }
    }

    override fun initData() {
        ViewModelProviders.of(this).get(MatchingViewModel::class.java).getPlatform()
            .bindLifeCycle(this)
            .subscribe { t1, t2 ->
                if (t1?.data != null) {
                    // Cleared before addAll, so a repeated response replaces the tabs instead of
                    // appending duplicates.
                    platforms.clear()
                    platforms.addAll(t1.data)
                    // Without this notify the pager keeps the count of 0 it read at setup and
                    // shows no pages.
                    findViewById<ViewPager>(R.id.vp_games).adapter?.notifyDataSetChanged()
                }
                // A failure only prints and toasts; platforms keeps whatever an earlier response
                // put there.
                if (t2 != null) {
                    t2.printStackTrace()
                    ToastUtil.showToast(this, "获取平台失败")
                }
            }
    }

    override fun initToolBar() {
        findViewById<FrameLayout>(R.id.fl_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_title).text = "选择游戏"
    }

    override fun widgetClick(view: View) {
    }

    override fun releaseResource() {
    }

    /** Called by a GameListFragment when a game is tapped. */
    fun chooseEventCallback(game: Games, platformId: String, platformName: String) {
        val data = Intent()
        data.putExtra("platformName", platformName)
        data.putExtra("platFormId", platformId)
        data.putExtra("GAME", Gson().toJson(game))
        // setResult must come before finish so that the caller receives this intent with code 101.
        setResult(101, data)
        finish()
    }

    inner class PlatformPageAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        /**
         * Indexing platforms here is in range because getCount reports platforms.size.
         */
        override fun getItem(position: Int): Fragment =
            GameListFragment.newInstance(platforms[position].id.toString(), platforms[position].name)

        override fun getPageTitle(position: Int): CharSequence? = platforms[position].name

        override fun getCount(): Int = platforms.size
    }
}
