/*
 * Shows one post fetched by the "id" intent extra. onCreate builds the screen, hides the detail
 * layout behind a running shimmer and asks PostDetailPresenter for the post, with warning and
 * error toasts for HTTP and transport problems. When the presenter calls onPostDetail, the header
 * image, category, title and date are filled in and the description HTML is loaded into a WebView.
 * The shimmer is replaced by the detail layout only once that WebView reports the page finished.
 */
package indev.initukang.user.activity.post;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.facebook.shimmer.ShimmerFrameLayout;

import es.dmoral.toasty.Toasty;

import indev.initukang.user.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PostDetailActivity extends AppCompatActivity implements PostDetailView {

    private PostDetailPresenter postDetailPresenter;

    private ImageView ivHeader;
    private ShimmerFrameLayout shimmerLoading;
    private ConstraintLayout layDetail;
    private TextView tvKategori, tvTitle, tvTanggal;
    private WebView tvDeskripsi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_detail);

        FrameLayout btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(v -> onBackPressed());

        postDetailPresenter = new PostDetailPresenter();
        // The presenter holds this activity as both view and context until onDestroy calls detach;
        // after that its success path no longer reaches onPostDetail.
        postDetailPresenter.attachView(this, this);

        ivHeader = findViewById(R.id.ivHeader);
        shimmerLoading = findViewById(R.id.shimmerLoading);
        layDetail = findViewById(R.id.layDetail);
        tvKategori = findViewById(R.id.tvKategori);
        tvTitle = findViewById(R.id.tvTitle);
        tvTanggal = findViewById(R.id.tvTanggal);
        tvDeskripsi = findViewById(R.id.tvDeskripsi);

        // Hide Detail Layout and show shimmerLoading Layout
        layDetail.setVisibility(View.GONE);
        shimmerLoading.setVisibility(View.VISIBLE);
        shimmerLoading.startShimmer();

        // The id extra is passed to the request unchanged. The first lambda receives the HTTP
        // status code and the parsed error message; the second receives a failure or null-body
        // message.
        postDetailPresenter.getPostDetail(
                getIntent().getStringExtra("id"),
                (code, message) -> Toasty.warning(this, message, Toast.LENGTH_LONG).show(),
                (error) -> Toasty.error(this, error, Toast.LENGTH_LONG).show()
        );

    }

    @Override
    protected void onDestroy() {
        // Detaching before destruction makes a response that arrives afterwards skip onPostDetail
        // instead of touching released views.
        postDetailPresenter.detach();
        super.onDestroy();
    }

    @Override
    public void onPostDetail(ModelPost modelPost) {

        // header image
        Glide.with(this)
                .load(modelPost.getImage().getLg())
                .skipMemoryCache(true)
                .placeholder(R.drawable.placeholder_image)
                .into(ivHeader);

        tvKategori.setText(modelPost.getCategory().getName());
        tvTitle.setText(modelPost.getTitle());
        tvDeskripsi.getSettings().setJavaScriptEnabled(true);
        // The description is wrapped in a minimal page whose style removes html and body margins
        // and padding and stretches both to full width and height, so the post HTML fills the
        // WebView edge to edge.
        tvDeskripsi.loadDataWithBaseURL(
                "",
                "<head><style type=\"text/css\"> html, body { width:100%; height: 100%; margin: 0px; padding: 0px; } </style></head>" +
                        "<body>" + modelPost.getDescription() + "</body>",
                "text/html",
                "UTF-8",
                "");

        // Loading runs asynchronously, so this client still receives onPageFinished for the load
        // just started even though it is set after the load call. That callback is the point where
        // the shimmer is swapped for the detail layout, so content stays hidden until the HTML has
        // rendered.
        tvDeskripsi.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                shimmerLoading.setVisibility(View.GONE);
                shimmerLoading.hideShimmer();
                layDetail.setVisibility(View.VISIBLE);
            }
        });


        try {
            // The input must look like yyyy-MM-dd HH:mm:ss and is re-printed as dd MMM yyyy hh:mm
            // a. For example, hour 14 becomes 02 followed by the PM marker, and the month becomes
            // its short name in the device locale.
            @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date date = sdf.parse(modelPost.getDate());

            if (date != null){
                DateFormat dateFormatOutput = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.getDefault());
                String dateOutput = dateFormatOutput.format(date);
                tvTanggal.setText(dateOutput);
            }

        } catch (ParseException e) {
            // A date string that does not match the input pattern leaves the date label empty
            // while the rest of the post still shows.
            tvTanggal.setText("");
        }

    }
}
