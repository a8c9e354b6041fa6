/*
 * Shows a searchable, paged list of vouchers fetched through VoucherPresenter and returns the
 * voucher the user picks to the caller. loadData asks for page 1, onVoucherList fills the list and
 * installs a scroll listener, and that listener's requests come back through onVoucherPaging. The
 * fields page, keyword, isProsses and isLoadMoreVar carry state between these steps. A tap opens
 * VoucherDetailActivity for a result, and a voucher that comes back is passed on as RESULT_OK
 * before this screen closes.
 */
package indev.initukang.user.activity.voucher

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import indev.initukang.user.R
import indev.initukang.user.library.EndlessRecyclerViewScrollListener
import indev.initukang.user.utils.Function
import kotlinx.android.synthetic.main.activity_voucher_list.*

class VoucherListActivity : AppCompatActivity(), VoucherView {

    private var voucherPresenter: VoucherPresenter? = null

    private var voucherAdapter: VoucherAdapter? = null

    private var page = 1

    // Set while a first-page request is pending and cleared by onVoucherList or by either error
    // callback; while it is set, loadData does nothing.
    private var isProsses = false

    // The latest paging flag from the presenter, checked by the scroll listener before it asks for
    // another page.
    private var isLoadMoreVar = false

    private lateinit var llm: LinearLayoutManager

    private var listener: EndlessRecyclerViewScrollListener? = null

    // The current search text, sent with first-page and paging requests alike so that later pages
    // match the list.
    private var keyword = ""

    // Handles a first-page reply: it either shows the empty layout or replaces the adapter
    // contents and binds a fresh scroll listener to llm.
    override fun onVoucherList(datas: MutableList<VoucherModel>, isLoadMore: Boolean) {
        isLoadMoreVar = isLoadMore
        isProsses = false
        recyclerVoucher.hideShimmerAdapter()
        if (datas.isEmpty()) {
            layNoVoucher.visibility = View.VISIBLE
            layNoVoucher.findViewById<TextView>(R.id.tvMessage).text =
                "Aduh sepertinya tidak ada voucher"
        } else {
            layNoVoucher.visibility = View.GONE
            voucherAdapter?.setDatas(ArrayList(datas))
            // drop the listener of a previous search so pages are not requested twice
            listener?.let {
                recyclerVoucher.removeOnScrollListener(it)
            }
            listener = object :
                EndlessRecyclerViewScrollListener(llm) {
                override fun onLoadMore(pg: Int, totalItemsCount: Int, view: RecyclerView) {
                    // The listener's pg is ignored and page is counted here instead: after
                    // loadData sets it to 1, the first load-more requests page 2 and the next one
                    // page 3.
                    if (isLoadMoreVar) {
                        loadingPaging.visibility = View.VISIBLE
                        page += 1
                        voucherPresenter?.getVoucherPaging(keyword, page)
                    }
                }
            }

            listener?.let {
                recyclerVoucher.addOnScrollListener(it)
            }
        }
    }

    // An empty page removes the scroll listener so scrolling stops requesting; the next
    // onVoucherList installs a new one.
    override fun onVoucherPaging(datas: MutableList<VoucherModel>, isLoadmore: Boolean) {
        isLoadMoreVar = isLoadmore
        loadingPaging.visibility = View.GONE
        voucherAdapter?.addDatas(ArrayList(datas))

        if (datas.isEmpty()) {
            listener?.let {
                recyclerVoucher.removeOnScrollListener(it)
            }
        }
    }

    override fun onBackPressed() {
        setResult(Activity.RESULT_CANCELED, Intent())
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_voucher_list)
        voucherPresenter = VoucherPresenter()
        voucherPresenter?.attachView(this, this)

        setupToolbar()

        viewArrowBack.setOnClickListener {
            onBackPressed()
        }

        llm = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recyclerVoucher.layoutManager = llm
        // Passes the voucher id as a string under "id" and uses paramCodeIntentVoucher so that
        // onActivityResult can recognise the reply.
        voucherAdapter = VoucherAdapter(mutableListOf()) {
            val intent = Intent(
                this,
                VoucherDetailActivity::class.java
            )
            intent.putExtra("id", it.id.toString())
            startActivityForResult(intent, paramCodeIntentVoucher)
        }
        recyclerVoucher.adapter = voucherAdapter

        etSearch.addTextChangedListener(object : TextWatcher {
            // Each edit restarts the search from page 1 with the new text.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                keyword = s.toString()
                loadData()
            }

            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }
        })

        loadData()
    }

    // Clears the adapter and shows the shimmer before the request; both failure paths reset
    // isProsses so the next edit can search again.
    private fun loadData() {
        if (!isProsses) {
            page = 1
            isProsses = true
            voucherAdapter?.clearData()
            layNoVoucher.visibility = View.GONE
            recyclerVoucher.showShimmerAdapter()

            voucherPresenter?.getVoucherList(keyword, page, Function.ErrorHttpCallback { _, _ ->
                isProsses = false
                recyclerVoucher.hideShimmerAdapter()
            }, Function.FailedHttpCallback {
                isProsses = false
                recyclerVoucher.hideShimmerAdapter()
            })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A voucher returned under paramDataIntentVoucher is forwarded unchanged to this screen's
        // caller; if the extra is missing, this screen stays open.
        if (requestCode == paramCodeIntentVoucher && resultCode == Activity.RESULT_OK) {
            val item: VoucherModel? = data?.getParcelableExtra(paramDataIntentVoucher)
            if(item != null){
                val intent = Intent()
                intent.putExtra(paramDataIntentVoucher, item)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.title = ""
    }

    companion object{
        const val paramDataIntentVoucher = "voucher"
        const val paramCodeIntentVoucher = 23
    }

}
