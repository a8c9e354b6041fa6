/*
 * Shows the same searchable, paged voucher list for browsing only. Tapping an item opens
 * VoucherDetailProfileActivity with startActivity, so no choice is sent back, and back reports
 * RESULT_CANCELED. Searching, first-page loading and scroll paging share the state in page,
 * keyword, isProsses and isLoadMoreVar, just as in the picking screen.
 */
package indev.initukang.user.activity.voucher

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import indev.initukang.user.R
import indev.initukang.user.library.EndlessRecyclerViewScrollListener
import indev.initukang.user.utils.Function
import kotlinx.android.synthetic.main.activity_voucher_list.*

class VoucherListProfileActivity : AppCompatActivity(), VoucherView {

    private var voucherPresenter: VoucherPresenter? = null

    private var voucherAdapter: VoucherAdapter? = null

    private var page = 1

    // True from loadData's request until onVoucherList or an error callback resets it; loadData
    // calls made in between are ignored.
    private var isProsses = false

    // Set by each presenter reply; when false, the scroll listener requests nothing further.
    private var isLoadMoreVar = false

    private lateinit var llm: LinearLayoutManager

    private var listener: EndlessRecyclerViewScrollListener? = null

    // Search text reused by every paging request so that appended pages match the first page.
    private var keyword = ""

    // On an empty result, only the empty layout is shown and its message text is left as the
    // layout defines it; otherwise the list is replaced and a new listener is bound to llm.
    override fun onVoucherList(datas: MutableList<VoucherModel>, isLoadMore: Boolean) {
        isLoadMoreVar = isLoadMore
        isProsses = false
        recyclerVoucher.hideShimmerAdapter()
        if (datas.isEmpty()) {
            layNoVoucher.visibility = View.VISIBLE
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
                    if (isLoadMoreVar) {
                        loadingPaging.visibility = View.VISIBLE
                        // The counter starts at 1 from loadData, so successive load-more events
                        // request pages 2, 3 and so on, regardless of pg.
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

    // Appends the next page and hides the paging spinner; an empty page detaches the listener.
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
        // Opens the detail screen with the id as a string under "id"; there is no request code
        // because no result is expected.
        voucherAdapter = VoucherAdapter(mutableListOf()) {
            val intent = Intent(this, VoucherDetailProfileActivity::class.java)
            intent.putExtra("id", it.id.toString())
            startActivity(intent)
        }
        recyclerVoucher.adapter = voucherAdapter

        etSearch.addTextChangedListener(object : TextWatcher {
            // Every text change resets the search to page 1 with the new keyword.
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

    // Resets page, empties the adapter and shows the shimmer before the request; the error and
    // failure callbacks undo isProsses and the shimmer.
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

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.title = ""
    }

}
