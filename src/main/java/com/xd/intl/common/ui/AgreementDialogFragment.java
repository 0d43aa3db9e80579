package com.xd.intl.common.ui;

import android.app.Activity;
import android.graphics.Outline;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xd.intl.common.R;
import com.xd.intl.common.XDConfig;
import com.xd.intl.common.base.BaseDialogFragment;
import com.xd.intl.common.entities.AgreementConfig;
import com.xd.intl.common.utils.ActivityUtils;
import com.xd.intl.common.utils.CurrentSessionDataManager;
import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.HttpUtils;
import com.xd.intl.common.utils.LocalCacheManager;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.common.utils.UIUtils;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.intl.common.widget.TDSToastManager;
import com.xd.intl.common.widget.TDSWebView;
import com.xd.intl.common.widget.WebViewDialogFragment;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Shows the agreement page in a web view. For "US" and "KR" it adds a required checkbox, and for
 * "KR" an optional push-service checkbox. The user's choice is reported through AgreementCallback.
 */
public class AgreementDialogFragment extends BaseDialogFragment {
    private static final String AGREEMENT_FIRST_CHECK = "agreement_first_check";
    private static final String AGREEMENT_CONFIG = "agreement_config";
    private static final int TIME_OUT = 30000;

    private LinearLayout llCommonSpecialRegionRule;
    private LinearLayout llKrRule;
    private TextView tvCommonRuleText;
    private TextView tvKrRuleText;
    private ImageView ivCommonRule;
    private ImageView ivKrRule;
    private Button btnDisagree;
    private Button btnAgree;
    private TDSWebView webAgreementContainer;
    private LinearLayout llErrorView;
    private LinearLayout llBottomButton;

    private String agreementUrl;
    private boolean isFirstCheck = true;
    private boolean isSpecialRegionRuleChecked = false;
    private boolean isSpecialRegionRuleNeedShow = false;
    private String agreementCountryOrRegion;
    private boolean isKRPushServiceSwitchEnable;
    private AgreementCallback mAgreementCallback;


    public static AgreementDialogFragment newInstance(boolean isFirstCheck,
                                                      AgreementConfig agreementConfig,
                                                      AgreementCallback agreementCallback) {
        AgreementDialogFragment fragment = new AgreementDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(AGREEMENT_FIRST_CHECK, isFirstCheck);
        bundle.putParcelable(AGREEMENT_CONFIG, agreementConfig);
        fragment.setArguments(bundle);
        // The callback is held in a field; only the first-check flag and the config go into the
        // arguments Bundle.
        fragment.setAgreementCallback(agreementCallback);
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_agreement;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read in onCreate, which precedes view creation in the fragment lifecycle,
        // so the region and URL are set before initView uses them.
        initAgreementConfig();
    }

    @Override
    protected void onDialogBackPressed() {
        Activity activity = getActivity();
        if (!ActivityUtils.isActivityAlive(activity)) {
            return;
        }
        AgreementDisagreeTipsDialogFragment fragment = AgreementDisagreeTipsDialogFragment.newInstance(new AgreementDisagreeTipsDialogFragment.IButtonClickListener() {
            @Override
            public void onCheck() {

            }

            @Override
            public void onDisagree() {
                if (mAgreementCallback != null) {
                    mAgreementCallback.onDisagreeConfirm();
                }
            }
        });
        if (!fragment.isAdded()) {
            fragment.show(activity.getFragmentManager(), AgreementDisagreeTipsDialogFragment.TAG);
        }
    }


    private void initAgreementConfig() {
        Bundle arguments = getArguments();
        // Without arguments or config, agreementUrl and the region stay null and the KR push
        // switch stays false. No region rules are shown and loadWebView ends in the error view.
        if (arguments != null) {
            isFirstCheck = arguments.getBoolean(AGREEMENT_FIRST_CHECK);
            AgreementConfig agreementConfig = arguments.getParcelable(AGREEMENT_CONFIG);
            if (agreementConfig != null) {
                agreementUrl = agreementConfig.agreementUrl;
                agreementCountryOrRegion = agreementConfig.agreementRegion;
                isKRPushServiceSwitchEnable = agreementConfig.isKRPushServiceSwitchEnable;
            }
        }
    }

    @Override
    public void initView(View view) {
        llCommonSpecialRegionRule = view.findViewById(R.id.ll_common_special_region_rule);
        llKrRule = view.findViewById(R.id.ll_kr_rule);
        tvCommonRuleText = view.findViewById(R.id.tv_common_rule_text);
        tvKrRuleText = view.findViewById(R.id.tv_kr_rule_text);
        ivCommonRule = view.findViewById(R.id.iv_common_rule);
        ivKrRule = view.findViewById(R.id.iv_kr_rule);
        btnDisagree = view.findViewById(R.id.btn_disagree);
        btnAgree = view.findViewById(R.id.btn_agree);
        webAgreementContainer = view.findViewById(R.id.web_agreement_container);
        llErrorView = view.findViewById(R.id.ll_error_view);
        llBottomButton = view.findViewById(R.id.ll_bottom_button);
        TextView tvErrorTips = view.findViewById(R.id.tv_error_tips);

        btnAgree.setText(Res.getStringValue(getActivity(), "xdg_common_accept"));
        btnDisagree.setText(Res.getStringValue(getActivity(), "xdg_common_decline"));
        tvErrorTips.setText(Res.getStringValue(getActivity(), "xdg_agreement_error_tips"));

        // Retry: the buttons stay INVISIBLE, keeping their space, until the page finishes loading.
        llErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llErrorView.setVisibility(View.GONE);
                llBottomButton.setVisibility(View.INVISIBLE);
                loadWebView();
            }
        });

        btnDisagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDialogBackPressed();
            }
        });

        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String eventType = null;
                // US and KR both need the required box ticked; otherwise a toast is shown and
                // nothing is reported. Other regions accept at once with a null eventType.
                if (isSpecialRegionRuleNeedShow) {
                    if ("US".equalsIgnoreCase(agreementCountryOrRegion)) {
                        if (!isSpecialRegionRuleChecked) {
                            TDSToastManager.instance().
                                    showShortMessage(getActivity(),
                                            Res.getStringValue(getActivity(), "xdg_confirm_age_tips"));
                            return;
                        }
                    } else if ("KR".equalsIgnoreCase(agreementCountryOrRegion)) {
                        if (!isSpecialRegionRuleChecked) {
                            TDSToastManager.instance().
                                    showShortMessage(getActivity(),
                                            Res.getStringValue(getActivity(), "xdg_confirm_age_tips"));
                            return;
                        }
                        //记录当前推送选项设置值
                        LocalCacheManager.setCurrentAgreementPushServiceEnable(ivKrRule.isSelected());
                        CurrentSessionDataManager.getInstance().setKrOptionalRuleSelected(ivKrRule.isSelected());
                        eventType = ivKrRule.isSelected() ? "kr_push_enable" : "kr_push_disable";
                    }
                }

                if (mAgreementCallback != null) {
                    mAgreementCallback.onAgree(eventType);
                }
                dismissAllowingStateLoss();
            }
        });

        ivCommonRule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This flag is the only record of the required box. updateButtonStatus copies it
                // onto ivCommonRule and the Agree background.
                isSpecialRegionRuleChecked = !isSpecialRegionRuleChecked;
                updateButtonStatus();
            }
        });

        ivKrRule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The optional KR box keeps its state only in the view's selected flag, which is
                // read when Agree is tapped.
                ivKrRule.setSelected(!ivKrRule.isSelected());
            }
        });


        // Must be set before the two calls below, which read it. Region matching ignores case.
        isSpecialRegionRuleNeedShow = "KR".equalsIgnoreCase(agreementCountryOrRegion)
                || "US".equalsIgnoreCase(agreementCountryOrRegion);
        // The rule rows start hidden and appear only in onPageLoadingCompleted, so they cannot be
        // ticked before the agreement has loaded.
        updateSpecialRuleCheckView(false);
        updateButtonStatus();
        initWebView();
        loadWebView();

    }


    private void initWebView() {
        // Outline clipping exists from API 21. Older devices get square corners; newer ones get an
        // 8dp radius.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webAgreementContainer.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), UIUtils.dp2px(getActivity(), 8f));
                }
            });
            webAgreementContainer.setClipToOutline(true);
        }

        webAgreementContainer.setWebViewClientDelegate(new TDSWebView.TDSWebViewClientDelegate() {
            @Override
            public boolean shouldOverrideUrlLoading(String url) {
                // http and https links inside the agreement open in a separate
                // WebViewDialogFragment, leaving this page in place. Other schemes return false
                // and stay with the web view.
                if (URLUtil.isNetworkUrl(url)) {
                    WebViewDialogFragment fragment = WebViewDialogFragment.newInstance("", url);
                    if (!fragment.isAdded()) {
                        fragment.show(getActivity().getFragmentManager(), WebViewDialogFragment.TAG);
                    }
                    return true;
                }
                return false;
            }

            @Override
            public void showErrorView() {
                TDSToastManager.instance().dismiss();
                llErrorView.setVisibility(View.VISIBLE);
                llBottomButton.setVisibility(View.INVISIBLE);
                // A failed load hides the rule rows again along with the buttons.
                updateSpecialRuleCheckView(false);
            }

            @Override
            public void onPageLoadingCompleted() {
                TDSToastManager.instance().dismiss();
                llBottomButton.setVisibility(View.VISIBLE);
                updateSpecialRuleCheckView(true);
            }

            @Override
            public void onReceivedTitle(String title) {
            }

            @Override
            public void doUpdateVisitedHistory(String url, boolean isReload) {
            }
        });
        WebSettings webSettings = webAgreementContainer.getSettings();
        if (webSettings != null) {
            // LOAD_NO_CACHE makes each opening fetch the agreement text anew.
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
    }

    private void loadWebView() {
        // If the activity is gone, it returns without a loading toast or error view.
        Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }
        Uri uri = null;
        XDConfig xdConfig = XDConfigManager.getInstance().getXdConfig();
        try {
            uri = Uri.parse(agreementUrl);
        } catch (Exception e) {
            e.printStackTrace();
            TDSLogger.e(e.getMessage());
        }

        // Uri.parse throws on a null URL, so uri stays null and the error view is shown without
        // the loading toast. Tapping the error view retries with the same values.
        if (uri == null || xdConfig == null) {
            if (xdConfig == null) {
                TDSLogger.w("XDConfig is null, please check!");
            }
            llErrorView.setVisibility(View.VISIBLE);
            llBottomButton.setVisibility(View.INVISIBLE);
            return;
        }

        // The 30000 ms loading toast is dismissed by showErrorView or onPageLoadingCompleted,
        // whichever comes first.
        TDSToastManager.instance().showLoading(activity, TIME_OUT);

        Map<String, String> params = new HashMap<>();
        // HttpUtils.buildUri adds these to agreementUrl. Example: firstCheck=true, client_id,
        // language, plus region only when one is set.
        params.put("firstCheck", String.valueOf(isFirstCheck));
        params.put("client_id", xdConfig.clientId);
        //设置国家或地区参数
        String targetCountryOrRegion = EnvHelper.getTargetCountryOrRegion();
        // TextUtils.isEmpty is true for both null and "", so region is left out in either case.
        if (!TextUtils.isEmpty(targetCountryOrRegion)) {
            params.put("region", targetCountryOrRegion);
        }

        //设置语言标记
        params.put("language", Res.INSTANCE.getLang());
        Uri finalUri = HttpUtils.buildUri(uri, params);
        // The full URL carries client_id and is logged only when debug logging is on.
        if (EnvHelper.isLogDebuggable()) {
            TDSLogger.i("agreement url: " + finalUri.toString());
        }
        webAgreementContainer.loadUrl(finalUri.toString());
    }


    /**
     * Rebuilt on every updateSpecialRuleCheckView call for KR. Example: with a required label
     * "Required", the text begins "(Required) " and its first 10 characters are gray.
     */
    private void updateKrRulesOptionsView() {
        String requiredTitle = Res.getStringValue(getActivity(), "xdg_common_required");
        String requiredText = String.format(Locale.US, "(%s)", requiredTitle);
        String requiredTipsText = String.format(Locale.US, "%s %s",
                requiredText, Res.getStringValue(getActivity(), "xdg_kr_rule_tips"));
        CharSequence commonRuleStyleStr = com.xd.intl.common.utils.UIUtils.INSTANCE.generateForegroundColorSpanned(requiredTipsText, requiredText, R.color.xdg_color_888888);
        tvCommonRuleText.setText(commonRuleStyleStr);
        String optionText = String.format(Locale.US, "(%s)", Res.getStringValue(getActivity(), "xdg_common_optional"));
        String linkText = Res.getStringValue(getActivity(), "xdg_kr_agreement_title");
        String krAgreementStr = String.format(Locale.US, "%s %s",
                optionText, Res.getStringValue(getActivity(), "xdg_agree_kr_agreement"));
        SpannableString spanStr = new SpannableString(krAgreementStr);
        // If the xdg_agree_kr_agreement text lacks linkText, indexOf gives -1 and setSpan throws.
        // The catch below then shows the text without the gray prefix or the link.
        int startPos = krAgreementStr.indexOf(optionText);
        int endPost = krAgreementStr.indexOf(linkText);
        try {
            spanStr.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.xdg_color_888888)), startPos, startPos + optionText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanStr.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(getActivity().getResources().getColor(R.color.xdg_color_15c5ce));
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    WebViewDialogFragment fragment = WebViewDialogFragment.newInstance("", "https://protocol.sdk.example/kr/sdk-data-collection.html");
                    if (!fragment.isAdded()) {
                        fragment.show(getActivity().getFragmentManager(), WebViewDialogFragment.TAG);
                    }
                }
            }, endPost, endPost + linkText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        tvKrRuleText.setText(spanStr);
        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        tvKrRuleText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Only the Agree background changes and the button stays clickable. The Agree click handler is
     * what blocks acceptance while the required box is unticked.
     */
    private void updateButtonStatus() {
        ivCommonRule.setSelected(isSpecialRegionRuleChecked);
        // Regions other than US and KR always get the enabled look. US and KR follow
        // isSpecialRegionRuleChecked.
        boolean btnAgreeEnable = (!"US".equalsIgnoreCase(agreementCountryOrRegion))
                && (!"KR".equalsIgnoreCase(agreementCountryOrRegion));
        if (!btnAgreeEnable) {
            btnAgreeEnable = isSpecialRegionRuleChecked;
        }
        btnAgree.setBackgroundResource(btnAgreeEnable ? R.drawable.xdg_agreement_positive_enable_button_bg : R.drawable.xdg_agreement_positive_disable_button_bg);
    }

    /**
     * Passing false hides US and KR rows with INVISIBLE, so the layout keeps their space. Rows a
     * region never has, and the push row when its switch is off, use GONE.
     */
    private void updateSpecialRuleCheckView(boolean visible) {
        if ("KR".equalsIgnoreCase(agreementCountryOrRegion)) {
            llCommonSpecialRegionRule.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            llKrRule.setVisibility(isKRPushServiceSwitchEnable ? (visible ? View.VISIBLE : View.INVISIBLE) : View.GONE);
            updateKrRulesOptionsView();
        } else if ("US".equalsIgnoreCase(agreementCountryOrRegion)) {
            llCommonSpecialRegionRule.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            tvCommonRuleText.setText(Res.getStringValue(getActivity(), "tds_is_adult_agreement"));
            llKrRule.setVisibility(View.GONE);
        } else {
            llCommonSpecialRegionRule.setVisibility(View.GONE);
            llKrRule.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // Nulling the field after destroy makes a second call do nothing.
        if (webAgreementContainer != null) {
            webAgreementContainer.destroy();
            webAgreementContainer = null;
        }
        super.onDestroy();
    }

    private void setAgreementCallback(AgreementCallback callback) {
        this.mAgreementCallback = callback;
    }

    public interface AgreementCallback {
        void onDisagreeConfirm();

        void onAgree(String eventType);
    }
}
