/*
 * Shows the privacy policy page. A shimmer placeholder stays visible while PrivacyPresenter
 * supplies a ModelPage, either from a cached copy or from the network. The page's HTML is then
 * rendered in a WebView, and the toolbar and scroll area appear only when the WebView reports that
 * the page has finished loading. The presenter is attached in onCreate before loading starts and
 * detached in onDestroy.
 */
package indev.initukang.user.activity.tentangaplikasi;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;

import es.dmoral.toasty.Toasty;

import indev.initukang.user.R;

import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PrivacyActivity extends AppCompatActivity implements PrivacyView {
    private PrivacyPresenter privacyPresenter;
    private TextView tvTitle, tvDate;
    private WebView tvDeskripsi;
    private ShimmerFrameLayout shimmerLoading;
    /**
     * Preferences key that PrivacyPresenter reads to find a cached page stored as JSON.
     */
    public static final String KEY_CACHE = "cache_privacy";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        tvTitle = findViewById(R.id.txtTitle);
        tvDate = findViewById(R.id.tv_date);
        tvDeskripsi = findViewById(R.id.txtDescription);
        shimmerLoading = findViewById(R.id.shimmerPrivacy);

        privacyPresenter = new PrivacyPresenter();
        // This must come before loadPrivacy, which opens SharedPreferences through the context
        // stored here.
        privacyPresenter.attachView(this, this);
        // The toolbar and content stay hidden until onPageFinished, and the shimmer is shown in
        // their place.
        findViewById(R.id.layTbar).setVisibility(View.GONE);
        findViewById(R.id.layScroll).setVisibility(View.GONE);
        shimmerLoading.setVisibility(View.VISIBLE);
        shimmerLoading.startShimmer();
        // The first lambda gets the status code and the parsed message of a non-success response
        // and shows only the message. The second shows the text for an empty body or a network
        // failure.
        privacyPresenter.loadPrivacy(
                (code, error) -> Toasty.warning(PrivacyActivity.this, error, Toast.LENGTH_LONG).show(),
                str -> Toasty.error(PrivacyActivity.this, str, Toast.LENGTH_LONG).show()
        );

        FrameLayout layBack = findViewById(R.id.layHome);
        layBack.setOnClickListener((view)->{
            onBackPressed();
        });
    }

    @Override
    protected void onDestroy() {
        // The presenter's references are cleared before teardown, so a success response that
        // arrives later skips onPrivacy.
        privacyPresenter.detach();
        super.onDestroy();
    }

    @Override
    public void onPrivacy(ModelPage model) {
        tvTitle.setText(model.getTitle());
        tvDeskripsi.getSettings().setJavaScriptEnabled(true);
        // The description is treated as an HTML string with an empty base URL, not as a URL to
        // fetch.
        tvDeskripsi.loadDataWithBaseURL("", model.getDescription(), "text/html", "UTF-8", "");
        // Only this callback hides the shimmer and reveals the toolbar and scroll area, once the
        // HTML has rendered.
        tvDeskripsi.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                shimmerLoading.setVisibility(View.GONE);
                shimmerLoading.hideShimmer();
                findViewById(R.id.layTbar).setVisibility(View.VISIBLE);
                findViewById(R.id.layScroll).setVisibility(View.VISIBLE);
            }
        });
        String strDate;
        // The update time is used when present, and the creation time otherwise.
        if (model.getUpdated_at() == null) {
            strDate = model.getCreated_at();
        } else {
            strDate = model.getUpdated_at();
        }
        try {
            // Text in the yyyy-MM-dd HH:mm:ss form is reformatted as a two-digit day, the full
            // month name in the device locale and the year, after the "Last modified on:" prefix.
            @SuppressLint("SimpleDateFormat") SimpleDateFormat pattern = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date dateConv = pattern.parse(strDate);
            if (dateConv != null) {
                SimpleDateFormat newPattern = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
                String strFinalDate = newPattern.format(dateConv);
                tvDate.setText(MessageFormat.format("Last modified on: {0}", strFinalDate));
            }
        } catch (ParseException ignored) {
            // When the text does not match the pattern, the date label is left empty.
            tvDate.setText("");
        }
    }
}
