/*
 * Address book screen that lists the user's saved addresses and lets them add, edit or delete one.
 * The "from" extra picks one of two modes. Opened from OrderPrepareActivity, it acts as a picker
 * and returns the chosen address as a result; otherwise a tap opens UbahAlamatActivity for
 * editing. Data loads through AlamatPresenter, which calls back into onAlamat and onDelete. Edits
 * and additions come back through onActivityResult, which shows a message and reloads the list.
 */
package indev.initukang.user.activity.alamat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.wang.avi.AVLoadingIndicatorView;

import es.dmoral.toasty.Toasty;

import indev.initukang.user.R;
import indev.initukang.user.adapter.AlamatAdapter;
import indev.initukang.user.utils.Function;

import java.util.List;

public class AlamatActivity extends AppCompatActivity implements AlamatView {

    /**
     * The add and edit screens share this request code, so onActivityResult tells them apart only
     * by the returned "type" extra.
     */
    private static final int UBAH_CODE = 23;
    private AVLoadingIndicatorView aviLoadingDialog;
    private ShimmerRecyclerView recyclerAlamat;
    /**
     * A TextView created in code and never added to the layout; it only holds the "from" extra
     * that selects picker or edit mode.
     */
    private TextView tvFrom;
    private TextView tvTambahBaru;
    private AlamatAdapter alamatAdapter;
    private AlamatPresenter alamatPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alamat);
        tvFrom = new TextView(this);
        tvFrom.setText(getIntent().getStringExtra("from"));
        FrameLayout btnBack = findViewById(R.id.btnBack);
        recyclerAlamat = findViewById(R.id.recyclerAlamat);
        tvTambahBaru = findViewById(R.id.textviewTambahBaru);
        aviLoadingDialog = findViewById(R.id.aviLoadingDialog);

        alamatAdapter = new AlamatAdapter(this, model -> {
            // In picker mode the tapped address's id, name and text go back to the caller and the
            // screen closes. Otherwise the address id goes to the edit screen with isEdit set to
            // "true".
            if (tvFrom.getText().toString().equals("OrderPrepareActivity")) {
                Intent intent = new Intent();
                intent.putExtra("id", model.getId());
                intent.putExtra("name", model.getName());
                intent.putExtra("alamat", model.getAddress());
                setResult(RESULT_OK, intent);
                finish();
            } else {
                Intent intent = new Intent(this, UbahAlamatActivity.class);
                intent.putExtra("isEdit", "true");
                intent.putExtra("idAddress",model.getId());
                startActivityForResult(intent, UBAH_CODE);
                overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
            }
        }, this::gotoHapusAlamat);
        recyclerAlamat.setAdapter(alamatAdapter);
        recyclerAlamat.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false));

        tvTambahBaru.setOnClickListener(v -> {
            // Disabled before launching so a double tap does not open two add screens;
            // gotoTambahBaru re-enables it once the launch has started.
            tvTambahBaru.setClickable(false);
            gotoTambahBaru();
        });

        btnBack.setOnClickListener(v -> onBackPressed());
        ImageView ic_close_bar = findViewById(R.id.ic_close_bar);
        ic_close_bar.setOnClickListener(v -> findViewById(R.id.layMessage).setVisibility(View.GONE));
        alamatPresenter = new AlamatPresenter();
        alamatPresenter.attachView(this, this);
        bacaData();
        tvTambahBaru.setClickable(true);
    }

    @Override
    public void onBackPressed() {
        // In picker mode Back still returns a result. It returns the first primary address in the
        // adapter list, RESULT_CANCELED if none is primary, or a placeholder when the list is
        // empty. For example, with three addresses where only the second is primary, the second
        // one's id, name and text are returned.
        if (tvFrom.getText().toString().equals("OrderPrepareActivity")) {
            if(!alamatAdapter.getModelAlamats().isEmpty()){
                for(ModelAlamat alamat: alamatAdapter.getModelAlamats()){
                    if(alamat.isPrimary()){
                        Intent intent = new Intent();
                        intent.putExtra("id", alamat.getId());
                        intent.putExtra("name", alamat.getName());
                        intent.putExtra("alamat", alamat.getAddress());

                        setResult(RESULT_OK, intent);
                        finish();
                        // return, not break: the lines below would overwrite the result
                        return;
                    }
                }
                setResult(RESULT_CANCELED, new Intent());
                finish();
            }else {
                Intent intent = new Intent();
                // Placeholder result: id 0 with fixed name and address texts, sent as RESULT_OK
                // rather than as a cancel.
                intent.putExtra("id", 0);
                intent.putExtra("name", "Alamat");
                intent.putExtra("alamat", "Anda belum memilih alamat");

                setResult(RESULT_OK, intent);
                finish();
            }
        } else {
            super.onBackPressed();
        }
    }

    private void bacaData() {
        // Hides the empty-state view and shows shimmer rows while loading. The success path ends
        // in onAlamat; the failure paths here only hide the shimmer and show a toast.
        findViewById(R.id.llEmpty).setVisibility(View.GONE);
        recyclerAlamat.showShimmerAdapter();
        alamatPresenter.getAlamat((code, toast) -> {
            recyclerAlamat.hideShimmerAdapter();
            Toasty.warning(this, toast, Toast.LENGTH_LONG).show();
        }, error -> {
            recyclerAlamat.hideShimmerAdapter();
            Toasty.error(this, error, Toast.LENGTH_LONG).show();
        });
    }


    private void gotoHapusAlamat(int pos, String id) {
        // Asks for confirmation first; the spinner shows only after the user agrees, and success
        // is handled in onDelete.
        Function.showDeleteAddress(this, () -> {
            aviLoadingDialog.smoothToShow();
            alamatPresenter.deleteAddress(pos, id, (code, toast) -> {
                aviLoadingDialog.smoothToHide();
                Toasty.warning(this, toast, Toast.LENGTH_LONG).show();
            }, error -> {
                aviLoadingDialog.smoothToHide();
                Toasty.error(this, error, Toast.LENGTH_LONG).show();
            });
        });
    }


    private void gotoTambahBaru() {
        Intent intent = new Intent(this, UbahAlamatActivity.class);
        intent.putExtra("isEdit", "false");
        startActivityForResult(intent, UBAH_CODE);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        tvTambahBaru.setClickable(true);
    }

    @Override
    protected void onDestroy() {
        // Detaching clears the presenter's view and context, so late successful responses no
        // longer reach onAlamat or onDelete.
        alamatPresenter.detach();
        super.onDestroy();
    }

    @Override
    public void onAlamat(List<ModelAlamat> list) {
        // The adapter's list is cleared first, so an empty result leaves no stale rows for
        // onBackPressed to return.
        alamatAdapter.getModelAlamats().clear();
        if (list.isEmpty()) {
            findViewById(R.id.llEmpty).setVisibility(View.VISIBLE);
        } else {
            alamatAdapter.setData(list);
        }
        recyclerAlamat.hideShimmerAdapter();
    }

    @Override
    public void onDelete(int position, List<ModelAlamat> list) {
        if (alamatAdapter != null) {
            aviLoadingDialog.smoothToHide();
            alamatAdapter.delData(position);
            findViewById(R.id.layMessage).setVisibility(View.VISIBLE);
            TextView tvMessage = findViewById(R.id.layMessage).findViewById(R.id.tvTittle);
            tvMessage.setText("Hapus alamat berhasil");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both add and edit return here. The "type" extra picks the banner text: "delete", "ubah",
        // or anything else as an addition. Every branch reloads the list from the server.
        if (requestCode == UBAH_CODE) {
            if (resultCode == RESULT_OK && data != null) {
                String type = data.getStringExtra("type");
                if (type.equals("delete")) {
                    findViewById(R.id.layMessage).setVisibility(View.VISIBLE);
                    TextView tvMessage = findViewById(R.id.layMessage).findViewById(R.id.tvTittle);
                    tvMessage.setText("Hapus alamat berhasil");
                    bacaData();
                } else if (type.equals("ubah")) {
                    findViewById(R.id.layMessage).setVisibility(View.VISIBLE);
                    TextView tvMessage = findViewById(R.id.layMessage).findViewById(R.id.tvTittle);
                    tvMessage.setText("Ubah alamat berhasil");
                    bacaData();
                } else {
                    findViewById(R.id.layMessage).setVisibility(View.VISIBLE);
                    TextView tvMessage = findViewById(R.id.layMessage).findViewById(R.id.tvTittle);
                    tvMessage.setText("Tambah alamat berhasil");
                    bacaData();
                }
            }
        }
    }
}
