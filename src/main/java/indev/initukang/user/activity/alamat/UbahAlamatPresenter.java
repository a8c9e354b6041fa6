/*
 * Runs the address screen's server calls. It loads provinces, cities for a province id and
 * districts for a city id, fetches one saved address, and adds, updates or deletes addresses. Each
 * method enqueues a Retrofit call and returns at once. Results arrive later through the attached
 * UbahAlamatView, while failures go to the two callbacks the caller passes in. The view and
 * Context are shared state set by attachView and cleared by detach, so a reply that lands after
 * detach is not delivered to any view. A call made before attachView still runs, but its success
 * result is dropped.
 */
package indev.initukang.user.activity.alamat;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import indev.initukang.user.R;
import indev.initukang.user.entity.Response;
import indev.initukang.user.utils.ApiUtils;
import indev.initukang.user.utils.Engine;
import indev.initukang.user.utils.Function;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;

class UbahAlamatPresenter {
    
    /**
     * Null before attachView and after detach; every success path checks it before calling back.
     */
    private UbahAlamatView ubahAlamatView;
    /**
     * Used only to resolve the empty-body message; when it is null, a 2xx reply with no body
     * reports nothing at all.
     */
    private Context context;

    /**
     * Must be called before any request whose result should reach the screen, because requests
     * read these fields when their reply arrives, not when they are sent.
     */
    void attachView(UbahAlamatView ubahAlamatView, Context context){
        this.context = context;
        this.ubahAlamatView = ubahAlamatView;
    }

    /**
     * In-flight requests still complete after this, but their success results are dropped and
     * empty-body failures go silent. The onErrorHttp and onFailed callbacks passed to each request
     * are still invoked, since the request holds them, not these fields.
     */
    void detach(){
        this.context = null;
        this.ubahAlamatView = null;
    }

    /**
     * Fetches the province list, with four outcomes. A 2xx reply with a body gives the parsed list
     * to onState. A 2xx reply with no body reports the respon_body_null string through onFailed. A
     * non-2xx reply passes the status code as text (404 becomes "404") and the message Engine
     * extracts to onErrorHttp. A transport failure reaches onFailed with the exception message,
     * which may be null.
     */
    void getState(Function.ErrorHttpCallback onErrorHttp, Function.FailedHttpCallback onFailed){

        Call<Response> call = ApiUtils.getGeneral().getState();

        call.enqueue(new Callback<Response>() {
            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                if(response.isSuccessful()){

                    Response res = response.body();

                    if(res != null){

                        if(ubahAlamatView != null){

                            // The anonymous TypeToken subclass keeps the element type
                            // ModelProvinsi at runtime; with a raw List type Gson would lose it to
                            // erasure and build generic maps instead.
                            Type listType = new TypeToken<List<ModelProvinsi>>(){}.getType();
                            // Reads the array under data.items, so the list must be wrapped in
                            // that key.
                            List<ModelProvinsi> items = new Gson().fromJson(res.getData().getAsJsonArray("items"), listType);

                            ubahAlamatView.onState(items);
                        }
                    }
                    else {
                        if(context != null){
                            onFailed.execute(context.getString(R.string.respon_body_null));
                        }
                    }
                }
                else {
                    // The error text comes from the error body through Engine, which also receives
                    // the status code.
                    String ErrMessage = Engine.getErrorFromJSON(response,response.code());
                    onErrorHttp.execute(String.valueOf(response.code()),ErrMessage);
                }
            }

            @Override
            public void onFailure(Call<Response> call, Throwable throwable) {
                onFailed.execute(throwable.getMessage());
            }
        });
    }

    /**
     * Same flow as getState, but the request is scoped to the given province id and the parsed
     * ModelKota list goes to onCity.
     */
    void getCity(String id, Function.ErrorHttpCallback onErrorHttp, Function.FailedHttpCallback onFailed){
        Call<Response> call = ApiUtils.getGeneral().getCity(id);

        call.enqueue(new Callback<Response>() {
            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                if(response.isSuccessful()){
                    Response res = response.body();

                    if(res != null){
                        if(ubahAlamatView != null){

                            Type listType = new TypeToken<List<ModelKota>>(){}.getType();
                            List<ModelKota> items = new Gson().fromJson(res.getData().getAsJsonArray("items"), listType);

                            ubahAlamatView.onCity(items);
                        }
                    }
                    else {
                        if(context != null){
                            onFailed.execute(context.getString(R.string.respon_body_null));
                        }
                    }
                }
                else {
                    String ErrMessage = Engine.getErrorFromJSON(response,response.code());
                    onErrorHttp.execute(String.valueOf(response.code()),ErrMessage);
                }
            }

            @Override
            public void onFailure(Call<Response> call, Throwable throwable) {
                onFailed.execute(throwable.getMessage());
            }
        });
    }

    /**
     * Same flow again, scoped to a city id, with ModelKecamatan items sent to onDistrict.
     */
    void getDistrict(String id, Function.ErrorHttpCallback onErrorHttp, Function.FailedHttpCallback onFailed){
        Call<Response> call = ApiUtils.getGeneral().getDistrict(id);

        call.enqueue(new Callback<Response>() {
            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                if(response.isSuccessful()){
                    Response res = response.body();

                    if(res != null){
                        if(ubahAlamatView != null){

                            Type listType = new TypeToken<List<ModelKecamatan>>(){}.getType();
                            List<ModelKecamatan> items = new Gson().fromJson(res.getData().getAsJsonArray("items"), listType);

                            ubahAlamatView.onDistrict(items);
                        }
                    }
                    else {
                        if(context != null){
                            onFailed.execute(context.getString(R.string.respon_body_null));
                        }
                    }
                }
                else {
                    String ErrMessage = Engine.getErrorFromJSON(response,response.code());
                    onErrorHttp.execute(String.valueOf(response.code()),ErrMessage);
                }
            }

            @Override
            public void onFailure(Call<Response> call, Throwable throwable) {
                onFailed.execute(throwable.getMessage());
            }
        });
    }


    /**
     * Deletes the address with this id through the delete service. On success, onDelete receives a
     * ModelAlamat list parsed from the reply's items array.
     */
    void deleteAddress(String id, Function.ErrorHttpCallback onErrorHttp, Function.FailedHttpCallback onFailed){
        Call<Response> call = ApiUtils.deleteService().deleteAddress(id);

        call.enqueue(new Callback<Response>() {
            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                if(response.isSuccessful()){
                    Response res = response.body();

                    if(res != null){
                        if(ubahAlamatView != null){

                            Type listType = new TypeToken<List<ModelAlamat>>(){}.getType();
                            List<ModelAlamat> items = new Gson().fromJson(res.getData().getAsJsonArray("items"), listType);

                            ubahAlamatView.onDelete(items);
                        }
                    }
                    else {
                        if(context != null){
                            onFailed.execute(context.getString(R.string.respon_body_null));
                        }
                    }
                }
                else {
                    String ErrMessage = Engine.getErrorFromJSON(response,response.code());
                    onErrorHttp.execute(String.valueOf(response.code()),ErrMessage);
                }
            }

            @Override
            public void onFailure(Call<Response> call, Throwable throwable) {
                onFailed.execute(throwable.getMessage());
            }
        });
    }


    /**
     * Passes the map unchanged to the post service's addAddress; this presenter does not check its
     * keys or values. The reply's items array becomes the ModelAlamat list given to onAdd.
     */
    void addAddress(HashMap<String,String> field, Function.ErrorHttpCallback onErrorHttp, Function.FailedHttpCallback onFailed){
        Call<Response> call = ApiUtils.postService().addAddress(field);

        call.enqueue(new Callback<Response>() {
            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                if(response.isSuccessful()){
                    Response res = response.body();

                    if(res != null){
                        if(ubahAlamatView != null){

                            Type listType = new TypeToken<List<ModelAlamat>>(){}.getType();
                            List<ModelAlamat> items = new Gson().fromJson(res.getData().getAsJsonArray("items"), listType);

                            ubahAlamatView.onAdd(items);
                        }
                    }
                    else {
                        if(context != null){
                            onFailed.execute(context.getString(R.string.respon_body_null));
                        }
                    }
                }
                else {
                    String ErrMessage = Engine.getErrorFromJSON(response,response.code());
                    onErrorHttp.execute(String.valueOf(response.code()),ErrMessage);
                }
            }

            @Override
            public void onFailure(Call<Response> call, Throwable throwable) {
                onFailed.execute(throwable.getMessage());
            }
        });
    }


    /**
     * Same as addAddress but through updateAddress and onUpdate. There is no separate id
     * parameter, so anything identifying the address must travel inside the map.
     */
    void updateAddress(HashMap<String,String> field, Function.ErrorHttpCallback onErrorHttp, Function.FailedHttpCallback onFailed){
        Call<Response> call = ApiUtils.postService().updateAddress(field);

        call.enqueue(new Callback<Response>() {
            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                if(response.isSuccessful()){
                    Response res = response.body();

                    if(res != null){
                        if(ubahAlamatView != null){

                            Type listType = new TypeToken<List<ModelAlamat>>(){}.getType();
                            List<ModelAlamat> items = new Gson().fromJson(res.getData().getAsJsonArray("items"), listType);

                            ubahAlamatView.onUpdate(items);
                        }
                    }
                    else {
                        if(context != null){
                            onFailed.execute(context.getString(R.string.respon_body_null));
                        }
                    }
                }
                else {
                    String ErrMessage = Engine.getErrorFromJSON(response,response.code());
                    onErrorHttp.execute(String.valueOf(response.code()),ErrMessage);
                }
            }

            @Override
            public void onFailure(Call<Response> call, Throwable throwable) {
                onFailed.execute(throwable.getMessage());
            }
        });
    }

    /**
     * Loads one address. Unlike the list calls, it parses data as a single object rather than as
     * an items array.
     */
    void getAddressSingle(String id, Function.ErrorHttpCallback onErrorHttp, Function.FailedHttpCallback onFailed){
        Call<Response> call = ApiUtils.getService().getAddressSingle(id);

        call.enqueue(new Callback<Response>() {
            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                if(response.isSuccessful()){
                    Response res = response.body();

                    if(res != null){

                        // Gson maps the address fields directly. The region ids and names are
                        // pulled out separately below because the view takes them as flat strings.
                        ModelAlamat alamat = new Gson().fromJson(res.getData(), ModelAlamat.class);

                        // district -> city -> state are nested inside the address object
                        int id_provinsi= res.getData().getAsJsonObject("district").getAsJsonObject("city").getAsJsonObject("state").get("id").getAsInt();
                        String provinsi = res.getData().getAsJsonObject("district").getAsJsonObject("city").getAsJsonObject("state").get("name").getAsString();
                        int id_kota = res.getData().getAsJsonObject("district").getAsJsonObject("city").get("id").getAsInt();
                        String kota = res.getData().getAsJsonObject("district").getAsJsonObject("city").get("name").getAsString();
                        // Each lookup walks again from data. The district, its city and that
                        // city's state must all be present objects with id and name, or the chain
                        // throws before the view is called.
                        int id_kecamatan = res.getData().getAsJsonObject("district").get("id").getAsInt();
                        String kecamatan = res.getData().getAsJsonObject("district").get("name").getAsString();

                        // Unlike the list calls, parsing here runs before the view check, so a
                        // reply after detach is still parsed but not delivered.
                        if(ubahAlamatView != null){
                            // Ids are turned into strings, so a state id 31 is passed as "31". The
                            // order is province, city, then district.
                            ubahAlamatView.onAddressSingle(alamat, String.valueOf(id_provinsi),provinsi,String.valueOf(id_kota),kota,String.valueOf(id_kecamatan),kecamatan);
                        }
                    }
                    else {
                        if(context != null){
                            onFailed.execute(context.getString(R.string.respon_body_null));
                        }
                    }
                }
                else {
                    String ErrMessage = Engine.getErrorFromJSON(response,response.code());
                    onErrorHttp.execute(String.valueOf(response.code()),ErrMessage);
                }
            }

            @Override
            public void onFailure(Call<Response> call, Throwable throwable) {
                onFailed.execute(throwable.getMessage());
            }
        });
    }
}
