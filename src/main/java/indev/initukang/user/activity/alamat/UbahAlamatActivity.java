/*
 * Lets the user create or edit a saved address: a name, province, city and district, RT/RW, a
 * street address, a pinned map location and a primary-address switch. The isEdit extra picks the
 * mode; in edit mode the stored address is fetched and poured into the form. Each of the province,
 * city and district pickers asks UbahAlamatPresenter for a list, and the matching view callback
 * builds a searchable list dialog whose pick writes an ID and a caption into TextViews inside that
 * picker's layout. The map location comes back from SematkanLokasiActivity into the shared
 * latitude and longitude fields. Saving, updating and deleting read these pieces back, and the
 * onAdd, onUpdate and onDelete callbacks return RESULT_OK with a "type" extra and finish.
 */
package indev.initukang.user.activity.alamat;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import com.wang.avi.AVLoadingIndicatorView;

import es.dmoral.toasty.Toasty;

import indev.initukang.user.R;
import indev.initukang.user.library.MyEditText;
import indev.initukang.user.library.spinnerdialog.ModelSpinnerDialog;
import indev.initukang.user.library.spinnerdialog.SpinnerDialogAdapter;
import indev.initukang.user.utils.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements UbahAlamatView and attaches itself to its own presenter in initView, so the onState,
 * onCity, onDistrict, onAdd, onUpdate, onDelete and onAddressSingle methods below are where the
 * results of the requests this screen starts come back.
 */
public class UbahAlamatActivity extends AppCompatActivity implements UbahAlamatView {

    /**
     * Request code for the location picker; onActivityResult only reads a result that carries this
     * code.
     */
    private static final int PICK_LOCATION      = 102;
    private UbahAlamatPresenter ubahAlamatPresenter;

    private Switch sUtama;
    private TextView tvAlamatLengkap, tvSimpan, tvSimpan2, tvHapus;
    private RelativeLayout layBtn;
    private LinearLayout layBtn2;
    private AVLoadingIndicatorView avi1, avi2, avi3, aviLoadingDialog;

    private MyEditText etAlamatSebagai;
    private MyEditText etRT, etRW, etAlamatLengkap;
    private RelativeLayout etAlamatProvinsi, etAlamatKota, etAlamatKecamatan;
    private TextView tvErrorAlamatSebagai, tvErrorAlamatProvinsi, tvErrorAlamatKota;
    private TextView tvErrorAlamatKecamatan, tvErrorAlamatLengkap, tvErrorLokasi;

    /**
     * Stays null in add mode; in edit mode it holds the Int extra "idAddress" as text, and
     * getAlamat, ubahAlamat and the delete request all send it.
     */
    private String idAddress = null;
    /**
     * Both coordinates stay null until a location is picked or an existing address is loaded, and
     * validationForm refuses to pass while either one is null.
     */
    private String longitude = null;
    private String latitude = null;
    /**
     * The one picker dialog that is open at a time, shared by the province, city and district
     * builders; their item and button handlers dismiss it through this field, and onDestroy
     * dismisses it too.
     */
    private AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ubah_alamat);
        // initView has to run first, because checkTambahUbah toggles layBtn and layBtn2 and may
        // call getAlamat, which needs the presenter that initView creates.
        initView();
        checkTambahUbah();

        // tvSimpan creates a new address through simpanAlamat and tvSimpan2 updates the current
        // one through ubahAlamat; both first run validationForm, which also shows the error label
        // for the first missing field.
        tvSimpan.setOnClickListener(v -> {
            if (validationForm()) {
                simpanAlamat();
            }
        });

        tvSimpan2.setOnClickListener(v -> {
            if (validationForm()) {
                ubahAlamat();
            }
        });

        // The lambda given to Function.showDeleteAddress starts the delete of idAddress; the two
        // lambdas given to deleteAddress hide both spinners and show a warning for a coded message
        // or an error for a plain one, and onDelete also hides the spinners before it finishes.
        tvHapus.setOnClickListener(v -> Function.showDeleteAddress(UbahAlamatActivity.this, () -> {
            aviLoadingDialog.smoothToShow();
            avi3.smoothToShow();
            ubahAlamatPresenter.deleteAddress(idAddress, (code, message) -> {
                aviLoadingDialog.smoothToHide();
                avi3.smoothToHide();
                Toasty.warning(UbahAlamatActivity.this, message, Toasty.LENGTH_LONG).show();
            }, message -> {
                aviLoadingDialog.smoothToHide();
                avi3.smoothToHide();
                Toasty.error(UbahAlamatActivity.this, message, Toasty.LENGTH_LONG).show();
            });
        }));

        // Clears focus from the text fields and shows the overlay before asking for the province
        // list; the list goes to onState, which hides the overlay and opens the dialog, while the
        // two failure lambdas hide it themselves.
        etAlamatProvinsi.setOnClickListener(view -> {
            clearFocusInput();
            aviLoadingDialog.smoothToShow();
            ubahAlamatPresenter.getState((code, message) -> {
                Toasty.warning(UbahAlamatActivity.this, message, Toasty.LENGTH_LONG, true).show();
                aviLoadingDialog.smoothToHide();
            }, message -> {
                Toasty.error(UbahAlamatActivity.this, message, Toasty.LENGTH_LONG, true).show();
                aviLoadingDialog.smoothToHide();
            });
        });

        etAlamatKota.setOnClickListener(view -> {
            clearFocusInput();
            // The chosen province ID is read from the tvIdProvinsi TextView; an empty string means
            // none is chosen, which is also the state a province reset leaves behind, so no city
            // request is made without a province.
            String id = ((TextView)etAlamatProvinsi.findViewById(R.id.tvIdProvinsi)).getText().toString();
            if (id.equals("")) {
                Toasty.error(UbahAlamatActivity.this, "Silahkan pilih Provinsinya", Toasty.LENGTH_LONG, true).show();
            } else {
                aviLoadingDialog.smoothToShow();
                ubahAlamatPresenter.getCity(id, (code, message) -> {
                    Toasty.warning(UbahAlamatActivity.this, message, Toasty.LENGTH_LONG, true).show();
                    aviLoadingDialog.smoothToHide();
                }, message -> {
                    Toasty.error(UbahAlamatActivity.this, message, Toasty.LENGTH_LONG, true).show();
                    aviLoadingDialog.smoothToHide();
                });
            }
        });

        etAlamatKecamatan.setOnClickListener(view -> {
            clearFocusInput();
            // Same guard one level down: the district list is only requested once tvIdKota holds a
            // city ID.
            String id = ((TextView)etAlamatKota.findViewById(R.id.tvIdKota)).getText().toString();
            if (id.equals("")) {
                Toasty.error(UbahAlamatActivity.this, "Silahkan pilih Kotanya", Toasty.LENGTH_LONG, true).show();
            } else {
                aviLoadingDialog.smoothToShow();
                ubahAlamatPresenter.getDistrict(id, (code, message) -> {
                    Toasty.warning(UbahAlamatActivity.this, message, Toasty.LENGTH_LONG, true).show();
                    aviLoadingDialog.smoothToHide();
                }, message -> {
                    Toasty.error(UbahAlamatActivity.this, message, Toasty.LENGTH_LONG, true).show();
                    aviLoadingDialog.smoothToHide();
                });
            }
        });

    }

    /**
     * Decides the mode from the "isEdit" string extra: "false" in any letter case shows layBtn and
     * hides layBtn2; any other value shows layBtn2, sets idAddress and loads the address; with no
     * extras or no "isEdit" key neither layout's visibility is changed here.
     */
    private void checkTambahUbah() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String typeActivity = bundle.getString("isEdit");
            if (typeActivity != null) {
                if (typeActivity.equalsIgnoreCase("false")) {
                    layBtn.setVisibility(View.VISIBLE);
                    layBtn2.setVisibility(View.GONE);
                } else {
                    layBtn.setVisibility(View.GONE);
                    layBtn2.setVisibility(View.VISIBLE);
                    // Bundle.getInt returns 0 when the key is missing, so an edit launch without
                    // "idAddress" sets idAddress to "0" rather than leaving it null.
                    idAddress = String.valueOf(bundle.getInt("idAddress"));
                    getAlamat();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        enableInput();
    }

    /**
     * Hides every error label first, then checks the fields in order (name, province, city,
     * district, street address, location) and stops at the first failure. For example, with a name
     * but no province only tvErrorAlamatProvinsi becomes visible and the result is false.
     */
    private boolean validationForm() {
        boolean valid;
        tvErrorAlamatSebagai.setVisibility(View.GONE);
        tvErrorAlamatProvinsi.setVisibility(View.GONE);
        tvErrorAlamatKota.setVisibility(View.GONE);
        tvErrorAlamatKecamatan.setVisibility(View.GONE);
        tvErrorAlamatLengkap.setVisibility(View.GONE);
        tvErrorLokasi.setVisibility(View.GONE);

        if (etAlamatSebagai.getText().toString().equals("")) {
            tvErrorAlamatSebagai.setVisibility(View.VISIBLE);
            valid = false;
        } else {
            String id = ((TextView)etAlamatProvinsi.findViewById(R.id.tvIdProvinsi)).getText().toString();
            if (id.equals("")) {
                tvErrorAlamatProvinsi.setVisibility(View.VISIBLE);
                valid = false;
            } else {
                String idCity = ((TextView)etAlamatKota.findViewById(R.id.tvIdKota)).getText().toString();
                if (idCity.equals("")) {
                    tvErrorAlamatKota.setVisibility(View.VISIBLE);
                    valid = false;
                } else {
                    // The district check reads the tvIdKecamatan TextView inside the district
                    // picker, the same place the district dialog writes the chosen ID.
                    String idDist = ((TextView)etAlamatKecamatan.findViewById(R.id.tvIdKecamatan)).getText().toString();
                    if (idDist.equals("")) {
                        tvErrorAlamatKecamatan.setVisibility(View.VISIBLE);
                        valid = false;
                    } else {
                        String idDis = ((TextView)etAlamatKecamatan.findViewById(R.id.tvIdKecamatan)).getText().toString();
                        if (idDis.equals("")) {
                            tvErrorAlamatKecamatan.setVisibility(View.VISIBLE);
                            valid = false;
                        } else {
                            if (etAlamatLengkap.getText().toString().equals("")) {
                                tvErrorAlamatLengkap.setVisibility(View.VISIBLE);
                                valid = false;
                            } else {
                                // The map location is checked last, and both coordinates have to
                                // be non-null for the form to pass.
                                if (latitude == null || longitude == null) {
                                    tvErrorLokasi.setVisibility(View.VISIBLE);
                                    valid = false;
                                } else {
                                    valid = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return valid;
    }

    /**
     * Turns off the inputs, swaps tvSimpan for its spinner and shows the overlay, then sends the
     * form as a map. District, city and state carry the IDs taken from the pickers' ID TextViews,
     * not their captions. The two failure lambdas bring back the button and the inputs; onAdd
     * hides the spinners and finishes.
     */
    private void simpanAlamat() {
        disableInput();
        tvSimpan.setVisibility(View.GONE);
        avi1.smoothToShow();
        aviLoadingDialog.smoothToShow();
        HashMap map = new HashMap();
        // String.valueOf on the switch state sends "true" or "false" as text.
        map.put("default", String.valueOf(sUtama.isChecked()));
        map.put("gmap_address", tvAlamatLengkap.getText().toString());
        // The coordinates go out as the strings received from the location picker or the loaded
        // address.
        map.put("latitude", latitude);
        map.put("longitude", longitude);
        map.put("address", etAlamatLengkap.getText().toString());
        map.put("rw", etRW.getText().toString());
        map.put("rt", etRT.getText().toString());
        map.put("district", ((TextView)etAlamatKecamatan.findViewById(R.id.tvIdKecamatan)).getText().toString());
        map.put("city", ((TextView)etAlamatKota.findViewById(R.id.tvIdKota)).getText().toString());
        map.put("state", ((TextView)etAlamatProvinsi.findViewById(R.id.tvIdProvinsi)).getText().toString());
        map.put("name", etAlamatSebagai.getText().toString());
        ubahAlamatPresenter.addAddress(map, (code, message) -> {
            tvSimpan.setVisibility(View.VISIBLE);
            avi1.smoothToHide();
            aviLoadingDialog.smoothToHide();
            enableInput();
            Toasty.warning(UbahAlamatActivity.this, message, Toasty.LENGTH_LONG).show();
        }, message -> {
            tvSimpan.setVisibility(View.VISIBLE);
            avi1.smoothToHide();
            aviLoadingDialog.smoothToHide();
            enableInput();
            Toasty.error(UbahAlamatActivity.this, message, Toasty.LENGTH_LONG).show();
        });
    }

    /**
     * Builds the same fields as simpanAlamat plus "_method" set to "PUT" and "id" set to
     * idAddress, and sends them through updateAddress; the failure lambdas bring back tvSimpan2
     * and the inputs, and onUpdate hides the spinners and finishes.
     */
    private void ubahAlamat() {
        disableInput();
        tvSimpan2.setVisibility(View.GONE);
        avi2.smoothToShow();
        aviLoadingDialog.smoothToShow();
        HashMap map = new HashMap();
        map.put("_method", "PUT");
        map.put("id", idAddress);
        map.put("default", String.valueOf(sUtama.isChecked()));
        map.put("gmap_address", tvAlamatLengkap.getText().toString());
        map.put("latitude", latitude);
        map.put("longitude", longitude);
        map.put("address", etAlamatLengkap.getText().toString());
        map.put("rw", etRW.getText().toString());
        map.put("rt", etRT.getText().toString());
        map.put("district", ((TextView)etAlamatKecamatan.findViewById(R.id.tvIdKecamatan)).getText().toString());
        map.put("city", ((TextView)etAlamatKota.findViewById(R.id.tvIdKota)).getText().toString());
        map.put("state", ((TextView)etAlamatProvinsi.findViewById(R.id.tvIdProvinsi)).getText().toString());
        map.put("name", etAlamatSebagai.getText().toString());
        ubahAlamatPresenter.updateAddress(map, (code, message) -> {
            tvSimpan2.setVisibility(View.VISIBLE);
            avi2.smoothToHide();
            aviLoadingDialog.smoothToHide();
            enableInput();
            Toasty.warning(UbahAlamatActivity.this, message, Toasty.LENGTH_LONG).show();
        }, message -> {
            tvSimpan2.setVisibility(View.VISIBLE);
            avi2.smoothToHide();
            aviLoadingDialog.smoothToHide();
            enableInput();
            Toasty.error(UbahAlamatActivity.this, message, Toasty.LENGTH_LONG).show();
        });
    }

    /**
     * Only requests the address when idAddress is set. The form fields are filled later in
     * onAddressSingle, and the failure lambdas here only hide the overlay and show a message.
     */
    private void getAlamat() {
        if (idAddress != null) {
            aviLoadingDialog.smoothToShow();
            ubahAlamatPresenter.getAddressSingle(idAddress, (code, message) -> {
                aviLoadingDialog.smoothToHide();
                Toasty.warning(UbahAlamatActivity.this, message, Toasty.LENGTH_LONG).show();
            }, message -> {
                aviLoadingDialog.smoothToHide();
                Toasty.error(UbahAlamatActivity.this, message, Toasty.LENGTH_LONG).show();
            });
        }
    }

    /**
     * Turns off the text fields and the three picker layouts only; sUtama and the location row are
     * not touched here.
     */
    private void disableInput() {
        etAlamatSebagai.setEnabled(false);
        etAlamatProvinsi.setEnabled(false);
        etAlamatKota.setEnabled(false);
        etAlamatKecamatan.setEnabled(false);
        etRT.setEnabled(false);
        etRW.setEnabled(false);
        etAlamatLengkap.setEnabled(false);
    }

    private void enableInput() {
        etAlamatSebagai.setEnabled(true);
        etAlamatProvinsi.setEnabled(true);
        etAlamatKota.setEnabled(true);
        etAlamatKecamatan.setEnabled(true);
        etRT.setEnabled(true);
        etRW.setEnabled(true);
        etAlamatLengkap.setEnabled(true);
    }

    /**
     * Looks up the views, wires the location row and the back button, and at the end creates the
     * presenter and attaches it, passing this activity for both arguments.
     */
    private void initView() {
        sUtama = findViewById(R.id.sUtama);
        tvAlamatLengkap = findViewById(R.id.tvAlamatGmaps);
        layBtn = findViewById(R.id.layBtn);
        layBtn2 = findViewById(R.id.layBtn2);
        tvSimpan = findViewById(R.id.tvSimpan);
        tvSimpan2 = findViewById(R.id.tvSimpan2);
        tvHapus = findViewById(R.id.tvHapus);
        avi1 = findViewById(R.id.aviLoading);
        avi2 = findViewById(R.id.aviLoading2);
        avi3 = findViewById(R.id.aviLoading3);
        aviLoadingDialog = findViewById(R.id.aviLoadingDialog);
        etAlamatSebagai = findViewById(R.id.etAlamatSebagai);
        etAlamatProvinsi = findViewById(R.id.etAlamatProvinsi);
        etAlamatKota = findViewById(R.id.etAlamatKota);
        etAlamatKecamatan = findViewById(R.id.etAlamatKecamatan);
        etRT = findViewById(R.id.etRT);
        etRW = findViewById(R.id.etRW);
        etAlamatLengkap = findViewById(R.id.etAlamatLengkap);
        tvErrorAlamatSebagai = findViewById(R.id.tvErrorAlamatSebagai);
        tvErrorAlamatProvinsi = findViewById(R.id.tvErrorAlamatProvinsi);
        tvErrorAlamatKota = findViewById(R.id.tvErrorAlamatKota);
        tvErrorAlamatKecamatan = findViewById(R.id.tvErrorAlamatKecamatan);
        tvErrorAlamatLengkap = findViewById(R.id.tvErrorAlamatLengkap);
        tvErrorLokasi = findViewById(R.id.tvErrorLokasi);
        FrameLayout frameLayout = findViewById(R.id.flBack);
        RelativeLayout layInputLokasi = findViewById(R.id.layInputLokasi);
        // Opens SematkanLokasiActivity with request code PICK_LOCATION and passes the current
        // coordinates as "lat" and "lng" only when both are already set.
        layInputLokasi.setOnClickListener(v -> {
            Intent intent = new Intent(UbahAlamatActivity.this, SematkanLokasiActivity.class);
            if (latitude!=null&&longitude!=null) {
                intent.putExtra("lat", latitude);
                intent.putExtra("lng", longitude);
            }
            startActivityForResult(intent, PICK_LOCATION);
        });
        // The back control does the same as the system back press.
        frameLayout.setOnClickListener(v -> onBackPressed());
        ubahAlamatPresenter = new UbahAlamatPresenter();
        ubahAlamatPresenter.attachView(UbahAlamatActivity.this, UbahAlamatActivity.this);
    }

    /**
     * Dismisses any open picker dialog before the activity goes away, because a dialog still
     * showing when its activity is destroyed leaks its window, and then detaches the presenter.
     */
    @Override
    protected void onDestroy() {
        if (alertDialog != null) alertDialog.dismiss();
        alertDialog = null;
        ubahAlamatPresenter.detach();
        super.onDestroy();
    }

    @Override
    public void onState(List<ModelProvinsi> provinsis) {
        aviLoadingDialog.smoothToHide();
        if (provinsis.size()<=0) {
            Toasty.warning(UbahAlamatActivity.this, "Data PROVINSI belum tersedia", Toasty.LENGTH_LONG, true).show();
        } else {
            alertDialog = null;
            ArrayList<ModelSpinnerDialog> spinProvinsi = new ArrayList<>();
            for (ModelProvinsi dataState : provinsis) {
                spinProvinsi.add(new ModelSpinnerDialog(String.valueOf(dataState.getId()), dataState.getName(), ""));
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(UbahAlamatActivity.this);
            View view = getLayoutInflater().inflate(R.layout.dialog_spinner, null);
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            SearchView search = view.findViewById(R.id.search);
            ListView listView = view.findViewById(R.id.listItems);
            search.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            search.setIconifiedByDefault(false);
            // Filters the adapter as the user types: an empty query passes "" and anything else
            // passes the text. Returning false from both methods leaves the SearchView's own
            // default handling in place.
            search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    search.clearFocus();
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    if (TextUtils.isEmpty(s)) {
                        ((SpinnerDialogAdapter) listView.getAdapter()).filter("");
                    } else {
                        ((SpinnerDialogAdapter) listView.getAdapter()).filter(s);
                    }
                    return false;
                }
            });
            search.setOnCloseListener(() -> false);
            search.clearFocus();
            // The query listener looks up the adapter only when it runs, so setting the adapter
            // after the listener still works.
            listView.setAdapter(new SpinnerDialogAdapter(UbahAlamatActivity.this, spinProvinsi));
            listView.setTextFilterEnabled(true);
            // A pick writes the province name and ID and resets city and district to their prompt
            // captions with empty IDs, so a city or district left over from another province
            // cannot get through validationForm.
            listView.setOnItemClickListener((parent, view1, position, id) -> {
                ((TextView)etAlamatProvinsi.findViewById(R.id.tvCaptionProvinsi)).setText(spinProvinsi.get(position).getName());
                ((TextView)etAlamatProvinsi.findViewById(R.id.tvIdProvinsi)).setText(spinProvinsi.get(position).getId());
                ((TextView)etAlamatKota.findViewById(R.id.tvCaptionKota)).setText("Pilih Kota/Kabupaten");
                ((TextView)etAlamatKota.findViewById(R.id.tvIdKota)).setText("");
                ((TextView)etAlamatKecamatan.findViewById(R.id.tvCaptionKecamatan)).setText("Pilih Kecamatan");
                ((TextView)etAlamatKecamatan.findViewById(R.id.tvIdKecamatan)).setText("");
                // Hides the soft keyboard only if some view has focus, because getCurrentFocus can
                // return null.
                if (getCurrentFocus() != null) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
                alertDialog.dismiss();
            });
            builder.setView(view);
            // A non-cancelable dialog ignores back presses and outside taps, so it can only close
            // through "Tutup" or an item pick, and both of those dismiss alertDialog.
            builder.setCancelable(false);
            builder.setPositiveButton("Tutup", (dialog, which) -> {
                if (getCurrentFocus() != null) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
                alertDialog.dismiss();
            });
            alertDialog = builder.create();
            alertDialog.show();
        }
    }

    @Override
    public void onCity(List<ModelKota> kotas) {
        aviLoadingDialog.smoothToHide();
        alertDialog = null;
        ArrayList<ModelSpinnerDialog> spinKota = new ArrayList<>();
        for (ModelKota dataCity : kotas) {
            spinKota.add(new ModelSpinnerDialog(String.valueOf(dataCity.getId()), dataCity.getName(), ""));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(UbahAlamatActivity.this);
        View view_dialog = getLayoutInflater().inflate(R.layout.dialog_spinner, null);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView search = view_dialog.findViewById(R.id.search);
        ListView listView = view_dialog.findViewById(R.id.listItems);
        search.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        search.setIconifiedByDefault(false);
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                search.clearFocus();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                if (TextUtils.isEmpty(s)) {
                    ((SpinnerDialogAdapter) listView.getAdapter()).filter("");
                } else {
                    ((SpinnerDialogAdapter) listView.getAdapter()).filter(s);
                }
                return false;
            }
        });
        search.setOnCloseListener(() -> false);
        search.clearFocus();
        listView.setAdapter(new SpinnerDialogAdapter(UbahAlamatActivity.this, spinKota));
        listView.setTextFilterEnabled(true);
        listView.setOnItemClickListener((parent, view1, position, id) -> {
            ((TextView)etAlamatKota.findViewById(R.id.tvCaptionKota)).setText(spinKota.get(position).getName());
            ((TextView)etAlamatKota.findViewById(R.id.tvIdKota)).setText(spinKota.get(position).getId());
            ((TextView)etAlamatKecamatan.findViewById(R.id.tvCaptionKecamatan)).setText("Pilih Kecamatan");
            ((TextView)etAlamatKecamatan.findViewById(R.id.tvIdKecamatan)).setText("");
            if (getCurrentFocus() != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
            alertDialog.dismiss();
        });
        builder.setView(view_dialog);
        builder.setCancelable(false);
        builder.setPositiveButton("Tutup", (dialog, which) -> {
            if (getCurrentFocus() != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
            alertDialog.dismiss();
        });
        alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onDistrict(List<ModelKecamatan> kecamatans) {
        aviLoadingDialog.smoothToHide();
        alertDialog = null;
        ArrayList<ModelSpinnerDialog> spinKecamatan = new ArrayList<>();
        for (ModelKecamatan dataDistrict : kecamatans) {
            spinKecamatan.add(new ModelSpinnerDialog(String.valueOf(dataDistrict.getId()), dataDistrict.getName(), ""));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(UbahAlamatActivity.this);
        View view = getLayoutInflater().inflate(R.layout.dialog_spinner, null);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView search = view.findViewById(R.id.search);
        ListView listView = view.findViewById(R.id.listItems);
        search.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        search.setIconifiedByDefault(false);
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                search.clearFocus();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                if (TextUtils.isEmpty(s)) {
                    ((SpinnerDialogAdapter) listView.getAdapter()).filter("");
                } else {
                    ((SpinnerDialogAdapter) listView.getAdapter()).filter(s);
                }
                return false;
            }
        });
        search.setOnCloseListener(() -> false);
        search.clearFocus();
        listView.setAdapter(new SpinnerDialogAdapter(UbahAlamatActivity.this, spinKecamatan));
        listView.setTextFilterEnabled(true);
        listView.setOnItemClickListener((parent, view1, position, id) -> {
            ((TextView)etAlamatKecamatan.findViewById(R.id.tvCaptionKecamatan)).setText(spinKecamatan.get(position).getName());
            ((TextView)etAlamatKecamatan.findViewById(R.id.tvIdKecamatan)).setText(spinKecamatan.get(position).getId());
            if (getCurrentFocus() != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
            alertDialog.dismiss();
        });
        builder.setView(view);
        builder.setCancelable(false);
        builder.setPositiveButton("Tutup", (dialog, which) -> {
            if (getCurrentFocus() != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
            alertDialog.dismiss();
        });
        alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onDelete(List<ModelAlamat> modelAlamats) {
        aviLoadingDialog.smoothToHide();
        avi3.smoothToHide();
        Intent intent = new Intent();
        intent.putExtra("type", "delete");
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onAdd(List<ModelAlamat> modelAlamats) {
        aviLoadingDialog.smoothToHide();
        avi1.smoothToHide();
        Intent intent = new Intent();
        intent.putExtra("type", "add");
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onUpdate(List<ModelAlamat> modelAlamats) {
        aviLoadingDialog.smoothToHide();
        avi2.smoothToHide();
        Intent intent = new Intent();
        intent.putExtra("type", "ubah");
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onAddressSingle(ModelAlamat modelAlamat, String idState, String nameState, String idCity, String nameCity, String idDistrict, String nameDistrict) {
        aviLoadingDialog.smoothToHide();
        etAlamatSebagai.setText(modelAlamat.getName());
        longitude = modelAlamat.getLongitude();
        latitude = modelAlamat.getLatitude();
        tvAlamatLengkap.setText(modelAlamat.getGmap_address());
        etAlamatLengkap.setText(modelAlamat.getAddress());
        etRW.setText(modelAlamat.getRw());
        etRT.setText(modelAlamat.getRt());
        etAlamatSebagai.setText(modelAlamat.getName());
        ((TextView)etAlamatProvinsi.findViewById(R.id.tvIdProvinsi)).setText(idState);
        ((TextView)etAlamatProvinsi.findViewById(R.id.tvCaptionProvinsi)).setText(nameState);
        ((TextView)etAlamatKota.findViewById(R.id.tvIdKota)).setText(idCity);
        ((TextView)etAlamatKota.findViewById(R.id.tvCaptionKota)).setText(nameCity);
        ((TextView)etAlamatKecamatan.findViewById(R.id.tvIdKecamatan)).setText(idDistrict);
        ((TextView)etAlamatKecamatan.findViewById(R.id.tvCaptionKecamatan)).setText(nameDistrict);
        // The switch mirrors isPrimary, and simpanAlamat and ubahAlamat send its state back as
        // "default".
        if (modelAlamat.isPrimary()) {
            sUtama.setChecked(true);
        } else {
            sUtama.setChecked(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_LOCATION && resultCode == RESULT_OK && data != null) {
            latitude = data.getStringExtra("latitude");
            longitude = data.getStringExtra("longitude");
            tvAlamatLengkap.setText(data.getStringExtra("address"));
        }
    }

    /**
     * Clears focus from the four text fields before a picker request opens a dialog.
     */
    private void clearFocusInput() {
        etAlamatSebagai.clearFocus();
        etAlamatLengkap.clearFocus();
        etRT.clearFocus();
        etRW.clearFocus();
    }

}
