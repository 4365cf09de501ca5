/*
 * Collects a user-search filter made of gender, an age range, one game and one location, and saves
 * it as JSON in shared preferences. The age comes from a two-thumb drag bar, the game from
 * ChooseGameActivity (request 101) and the location from CityChooseActivity (request 100). Both
 * pickers return through onActivityResult. The grid's backing list always holds one element: an
 * AddBean placeholder until a game is picked, then that Games. Save refuses to proceed while the
 * location label is empty or the placeholder is still shown.
 */
package privilin.com.peipei.ui.filter

import android.content.Intent
import android.text.TextUtils
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import cn.bar.DoubleHeadedDragonBar

import com.aliyun.common.utils.ToastUtil
import com.google.gson.Gson

import kotlinx.android.synthetic.main.activity_user_filter.*

import org.jetbrains.anko.sdk27.coroutines.onCheckedChange

import me.drakeet.multitype.MultiTypeAdapter

import privilin.com.peipei.R
import privilin.com.peipei.base.BaseActivity
import privilin.com.peipei.model.UserFilterOption
import privilin.com.peipei.model.game.AddBean
import privilin.com.peipei.model.game.Games
import privilin.com.peipei.ui.game.ChooseGameActivity
import privilin.com.peipei.ui.game.GameAdapter
import privilin.com.peipei.ui.game.GameAddAdapter
import privilin.com.peipei.utils.SharedPreferenceUtils

class UserFilterActivity : BaseActivity() {

    /**
     * Shared backing list of the grid adapter; it is cleared and refilled in place so the adapter
     * sees every change.
     */
    lateinit var items: MutableList<Any>

    lateinit var mMultiTypeAdapter: MultiTypeAdapter
    lateinit var mAdapter: GameAdapter
    lateinit var mAddAdapter: GameAddAdapter
    /**
     * Game ids as strings; cleared before each add, so it holds at most one id.
     */
    lateinit var games: MutableList<String>
    /**
     * Location names; cleared before each add, so it holds at most one entry.
     */
    lateinit var loacations: MutableList<String>

    var locationID = ""
    var gender = "1" //性别  1男性 0女性
    /**
     * Defaults match the 0 to 100 label set in initView.
     */
    var minAge = "0"
    var maxAge = "100"

    override fun initData() {
        sb_age.setCallBack(object : DoubleHeadedDragonBar.DhdBarCallBack {
            override fun getMinMaxString(min: Int, max: Int): String {
                // Thumb label, e.g. min 18 and max 30 give "18~30".
                return "$min~$max";
            }

            override fun onEndTouch(minPercentage: Float, maxPercentage: Float) {
                // The bar's floats are truncated toward zero and used directly as ages, e.g. 23.7
                // becomes "23".
                minAge = minPercentage.toInt().toString()
                maxAge = maxPercentage.toInt().toString()
                tv_age.text = String.format(resources.getString(R.string.filte_age), minPercentage.toInt(), maxPercentage.toInt())
            }

        })
    }

    override fun initView() {

        items = mutableListOf()
        mMultiTypeAdapter = MultiTypeAdapter(items)

        mAdapter = GameAdapter()
        mAddAdapter = GameAddAdapter()
        mMultiTypeAdapter.register(Games::class.java, mAdapter)
        mMultiTypeAdapter.register(AddBean::class.java, mAddAdapter);
        mAdapter.setListener(
            object : GameAdapter.onGameChoosed {

                // Tapping a chosen game swaps the grid back to the add placeholder, so save stays
                // blocked until a game is picked again.
                override fun onChoosed(game: Games) {
                    items.clear()
                    items.add(AddBean())
                    mMultiTypeAdapter.notifyDataSetChanged()

                }
            })
        // These handlers only assign on check, so gender keeps its last checked value.
        rb_male.onCheckedChange { buttonView, isChecked ->
            if (isChecked) {
                gender = "1"
            }
        }
        rb_gender_female.onCheckedChange { buttonView, isChecked ->
            if (isChecked) {
                gender = "0"
            }
        }

        // Start with the add placeholder so the grid shows the add button.
        items.add(AddBean())

        rv_game_range.adapter = mMultiTypeAdapter
        // Five columns per row.
        rv_game_range.layoutManager = GridLayoutManager(this, 5)
        games = mutableListOf()
        loacations = mutableListOf()
        mMultiTypeAdapter.items = items
        mMultiTypeAdapter.notifyDataSetChanged()


        mAddAdapter.setListener(object : GameAddAdapter.onAddClick {
            override fun onClick() {
                // Request code 101 selects the game branch of onActivityResult.
                startActivityForResult(Intent(this@UserFilterActivity, ChooseGameActivity::class.java), 101);
            }

        })
        tv_age.text = String.format(resources.getString(R.string.filte_age), 0, 100)

        fl_location.setOnClickListener {
            jumpToPickLocation()
        }
        tv_save.setOnClickListener {
            // Validation reads the label text, not the loacations list.
            if (TextUtils.isEmpty(tv_location.text.toString())) {
                ToastUtil.showToast(this@UserFilterActivity, "请选择地区")
            } else if (items[0] is AddBean) {
                ToastUtil.showToast(this@UserFilterActivity, "请选择游戏")
            } else {
                val userFilterOption = UserFilterOption()
                userFilterOption.gameIds = games
                userFilterOption.gender = gender
                userFilterOption.locations = loacations
                userFilterOption.minAge = minAge
                userFilterOption.maxAge = maxAge

                SharedPreferenceUtils.putString("PREF_FILTER_OPTION", Gson().toJson(userFilterOption), this@UserFilterActivity)
                // Flag saved alongside the JSON to mark a filter as set.
                SharedPreferenceUtils.puBoolean("filter", true, this@UserFilterActivity)
                finish()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other request code, including 100 from the location picker, falls to the else
        // branch.
        if (requestCode == 101) {
            val game = data?.getStringExtra("GAME")
            if (TextUtils.isEmpty(game)) {
                return
            }
            // The game arrives as JSON; only its id is kept in games, while the whole object
            // replaces the placeholder in the grid.
            val chosenGame = Gson().fromJson(game, Games::class.java)
            this.games.clear()
            this.games.add(chosenGame.id.toString())
            items.clear()
            items.add(chosenGame)
            mMultiTypeAdapter.items = items
            mMultiTypeAdapter.notifyDataSetChanged()
        } else {
            // Picker closed without a result: keep the current location
            if (data == null) {
                return
            }
            var location = data?.getStringExtra("LOCATION").toString()
            locationID = data?.getStringExtra("LOCATION_ID").toString()
            loacations.clear()
            loacations.add(location)

            // The label changes only for a non-empty name. Hiding fl_location leaves tv_location
            // as the tap target, so the next line makes it reopen the picker.
            if (!TextUtils.isEmpty(location)) {
                tv_location.text = location
                fl_location.visibility = View.INVISIBLE
            }
            tv_location.setOnClickListener {
                jumpToPickLocation()
            }
        }
    }

    override fun initToolBar() {
        tv_title.text = "筛选"
        fl_back.setOnClickListener {
            finish()
        }
    }

    override fun initLayout(): Int = R.layout.activity_user_filter

    override fun releaseResource() {

    }

    override fun widgetClick(view: View) {

    }


    fun jumpToPickLocation() {
        // Request code 100 is handled by the else branch of onActivityResult.
        val intent = Intent(this@UserFilterActivity, CityChooseActivity::class.java)
        startActivityForResult(intent, 100)
    }
}
