/*
 * Shows a bottom sheet where the user picks a deposit preset or types an amount, then opens the
 * payment sheet. newInstance stores a JSON list of DepositListData in the arguments. onViewCreated
 * parses that list, shows it in a three-column grid through a MultiTypeAdapter with a
 * ReChargerAdapter binder, and wires the preset taps, the amount watcher and the next button.
 * These three handlers share the amount field and the money field.
 */
package privilin.com.peipei.utils.CustomView

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson

import me.drakeet.multitype.MultiTypeAdapter

import privilin.com.peipei.R
import privilin.com.peipei.model.wallet.DepositListData
import privilin.com.peipei.ui.recharge.ReChargerAdapter
import privilin.com.peipei.ui.wallet.WalletActivity
import privilin.com.peipei.utils.GridSpaceItemDecoration

class ReChargeBottomSheetDialog : BottomSheetDialogFragment() {

    companion object {
        /**
         * The string must be a JSON array that Gson can read as DepositListData items, because
         * onViewCreated reads it back under the same "DATA" key.
         */
        fun newInstance(data: String): ReChargeBottomSheetDialog {
            val dialogFragment = ReChargeBottomSheetDialog()
            val bundle = Bundle()
            bundle.putString("DATA", data)
            dialogFragment.arguments = bundle
            return dialogFragment
        }
    }

    lateinit var adapter: MultiTypeAdapter
    /**
     * Backing list handed to the adapter; onViewCreated appends the parsed presets to it.
     */
    val items: ArrayList<Any> = ArrayList()
    /**
     * Holds the cny of the last tapped preset, or "" after any edit of the amount field.
     */
    var money = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.item_recharge_bottomsheet, container)
    }


    /**
     * The reified T lets the element class reach the list type at runtime, which a plain generic
     * parameter would lose to erasure.
     */
    private inline fun <reified T> toBeanList(json: String): List<T> {
        val gson = Gson()
        val type = WalletActivity.ParameterizedTypeImpl(T::class.java)
        return gson.fromJson(json, type)
    }

    fun toJson(obj: Any): String = Gson().toJson(obj)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val data = arguments!!.getString("DATA")
        // Parses the presets the same way toBeanList does, with the element class given directly.
        val list = Gson().fromJson<List<DepositListData>>(
            data,
            WalletActivity.ParameterizedTypeImpl(DepositListData::class.java)
        )

        adapter = MultiTypeAdapter()

        val rechargeAdapter = ReChargerAdapter()

        // Only DepositListData items are added to items, so this one binder covers every row.
        adapter.register(DepositListData::class.java, rechargeAdapter)

        // Tapping a preset fills in its amount and the price statement
        rechargeAdapter.setOnPositionClick(object : ReChargerAdapter.onPositionClickListener {
            override fun onClick(position: Int) {
                requireView().findViewById<EditText>(R.id.et_custom)
                    .setText(list[position].pp_dollar.toString())

                requireView().findViewById<TextView>(R.id.tv_statement).text =
                    String.format(
                        context!!.getString(R.string.recharge_integrate),
                        list[position].pp_dollar,
                        list[position].cny
                    )

                // A preset tap sets money after the text watcher has cleared it; a typed amount
                // leaves it empty, so the payment sheet prices it itself.
                money=list[position].cny.toString()
            }

        })

        // Runs for typed input and also for the setText done by a preset tap. The shown price is
        // the amount divided by ten, so typing "50" shows 50 and "5.0".
        requireView().findViewById<EditText>(R.id.et_custom).addTextChangedListener(object:TextWatcher{
            override fun afterTextChanged(s: Editable?) {
              money = ""
              if(TextUtils.isEmpty(s.toString())) return
                requireView().findViewById<TextView>(R.id.tv_statement).text =
                    String.format(
                        context!!.getString(R.string.recharge_integrate),
                        s.toString(),
                        (s.toString().toDouble()/10).toString()
                    )
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })



        // The items are attached before the grid's layout manager and decoration are set;
        // notifyDataSetChanged then redraws the full list.
        items.addAll(list)
        adapter.setItems(items)
        requireView().findViewById<RecyclerView>(R.id.rv_recharge).adapter = adapter
        requireView()
            .findViewById<RecyclerView>(R.id.rv_recharge).layoutManager =
            GridLayoutManager(context, 3)

        requireView().findViewById<RecyclerView>(R.id.rv_recharge).addItemDecoration(
            GridSpaceItemDecoration(
                3, 36, true, 0
            )
        )
        adapter.notifyDataSetChanged()


        requireView().findViewById<TextView>(R.id.tv_next)
            .setOnClickListener(object:View.OnClickListener{
                override fun onClick(view: View?) {
                    val string=requireView().findViewById<EditText>(R.id.et_custom)
                    // The payment sheet opens only when an amount is entered; it gets the typed
                    // amount and the preset's cny, or "" for a typed amount.
                    if (!TextUtils.isEmpty(string.text.toString())) {

                        // Each tap with an amount opens a new payment sheet under this fragment's
                        // child manager.
                        PaymethodBottomSheetDialog.newInstance(
                        requireView().findViewById<EditText>(R.id.et_custom).text.toString(),
                            money
                    ).show(
                        childFragmentManager,
                        "missile"
                    )
                    }
                }

            })
    }

}
