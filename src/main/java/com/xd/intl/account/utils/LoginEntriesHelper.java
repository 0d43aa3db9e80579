/*
 * Builds the login-entry views for the account screens and maps between LoginEntryType values,
 * their names, type codes, drawables, text colours and entry configs. createLoginVerView makes a
 * full-width labelled button and createLoginHorView makes a round icon button. Both take their
 * image id from getLoginEntryRes and their text colour from getLoginEntryColorByType. Both wrap
 * the image in a pressed/unpressed StateListDrawable, whose pressed state lays a translucent shape
 * over the image. The lookup methods keep no state: each call scans LoginEntryType.values() and
 * throws IllegalArgumentException when nothing matches.
 */
package com.xd.intl.account.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xd.intl.account.base.AccountConstants;
import com.xd.intl.common.utils.UIUtils;
import com.xd.intl.common.config.TDSConfig;
import com.xd.intl.common.entities.LoginEntryType;
import com.xd.intl.common.utils.LifeUtil;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.common.widget.LabeledImageButton;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * 登录按钮辅助类
 */
public class LoginEntriesHelper {

    /**
     * Passes false for isTdsLoginTypes, so a button built through this overload always gets the
     * bottom margin.
     */
    public static FrameLayout createLoginVerView(Context mContext, LoginEntryType loginEntryType, View.OnClickListener listener) {
        return createLoginVerView(mContext, loginEntryType, false, listener);
    }

    public static FrameLayout createLoginVerView(Context mContext, LoginEntryType loginEntryType, boolean isTdsLoginTypes, View.OnClickListener listener) {

        FrameLayout loginEntryLayout = new FrameLayout(mContext);
        // Width and height are AccountConstants dp values converted to pixels; the params are
        // LinearLayout params, which match a LinearLayout parent.
        LinearLayout.LayoutParams loginEntryLayoutParams = new LinearLayout.LayoutParams(Res.dip2px(mContext, AccountConstants.LOGIN_VER_WIDTH), Res.dip2px(mContext, AccountConstants.LOGIN_VER_HEIGHT));

        // 最后一个登录按钮
        if (!isTdsLoginTypes){
            loginEntryLayoutParams.bottomMargin = Res.dip2px(mContext, AccountConstants.LOGIN_VER_MARGIN);
        }

        TextView tipTv = new TextView(mContext);
        // The title is the "tds_login_button_title" string resource, given the entry type's name
        // as its argument.
        String loginMsg = Res.getStringValue(mContext, "tds_login_button_title", loginEntryType.getName());
        tipTv.setText(loginMsg);

        FrameLayout.LayoutParams tvParams;
        // A title shorter than 25 characters is centred in a wrap-content label. A longer one,
        // such as a 30-character title, takes the full width with 40dp left and 10dp right
        // margins, so it reads from the left and is cut off at the right.
        if (loginMsg.length() < 25) {
            tipTv.setGravity(Gravity.CENTER);
            tvParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            tvParams.gravity = Gravity.CENTER;
        } else {
            // 居左显示
            tipTv.setGravity(Gravity.CENTER_VERTICAL);
            tvParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            tvParams.setMargins(UIUtils.dp2px(mContext, 40), 0, UIUtils.dp2px(mContext, 10), 0);
            //  居左显示
            tvParams.gravity = Gravity.CENTER_VERTICAL;
        }

        // Forces a single line ending in an ellipsis; any exception here is only logged, and the
        // label keeps its default line settings.
        try {
            tipTv.setLines(1);
            tipTv.setMaxLines(1);
            tipTv.setEllipsize(TextUtils.TruncateAt.END);
        } catch (Exception exception) {
            TDSLogger.e(exception.getMessage());
        }
        tipTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tipTv.setTextColor(getLoginEntryColorByType(loginEntryType));
        tipTv.setLayoutParams(tvParams);

        // The vertical style asks for the non-circle drawable (isHorFormal false), so its pressed
        // overlay is a rounded rectangle rather than an oval.
        loginEntryLayout.setBackground(generateLoginStateListDrawable(getLoginEntryRes(mContext, loginEntryType, false), loginEntryType, false));

        loginEntryLayout.addView(tipTv);
        loginEntryLayout.setLayoutParams(loginEntryLayoutParams);
        loginEntryLayout.setOnClickListener(listener);
        return loginEntryLayout;

    }

    /**
     * Builds a square LabeledImageButton, LOGIN_HOR_CIR dp per side, with LOGIN_PADDING dp on the
     * left and right. It uses the circle drawable variant with an oval pressed overlay, and the
     * type name serves as its content description.
     */
    public static ImageView createLoginHorView(Context mContext, LoginEntryType loginEntryType, View.OnClickListener listener) {
        LabeledImageButton loginTypeIv = new LabeledImageButton(mContext);
        LinearLayout.LayoutParams loginParams = new LinearLayout.LayoutParams(Res.dip2px(mContext, AccountConstants.LOGIN_HOR_CIR), Res.dip2px(mContext, AccountConstants.LOGIN_HOR_CIR));
        loginParams.leftMargin = Res.dip2px(mContext, AccountConstants.LOGIN_PADDING);
        loginParams.rightMargin = Res.dip2px(mContext, AccountConstants.LOGIN_PADDING);
        loginTypeIv.setLayoutParams(loginParams);
        loginTypeIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        loginTypeIv.setImageDrawable(generateLoginStateListDrawable(getLoginEntryRes(mContext, loginEntryType, true), loginEntryType, true));
        loginTypeIv.setContentDescription(loginEntryType.getName());
        loginTypeIv.setWordColor(getLoginEntryColorByType(loginEntryType));
        loginTypeIv.setOnClickListener(listener);
        return loginTypeIv;
    }

    /**
     * Returns whatever Res.getDrawable gives for a name chosen by type, adding a "_cir" suffix
     * when isHorFormal is true. PHONE has only the circle name and ignores the flag; any other
     * type, such as DEFAULT, gives -1.
     */
    public static int getLoginEntryRes(Context context, LoginEntryType loginEntryType, boolean isHorFormal) {

        if (LoginEntryType.TAP_TAP == loginEntryType) {
            return Res.getDrawable(context, isHorFormal ? "tds_account_taptap_cir" : "tds_account_taptap");
        } else if (LoginEntryType.GOOGLE == loginEntryType) {
            return Res.getDrawable(context, isHorFormal ? "tds_account_google_cir" : "tds_account_google");

        } else if (LoginEntryType.FACEBOOK == loginEntryType) {
            return Res.getDrawable(context, isHorFormal ? "tds_account_facebook_cir" : "tds_account_facebook");

        } else if (LoginEntryType.GUEST == loginEntryType) {
            return Res.getDrawable(context, isHorFormal ? "tds_account_guest_cir" : "tds_account_guest");
        } else if (LoginEntryType.TWITTER == loginEntryType) {
            return Res.getDrawable(context, isHorFormal ? "tds_account_twitter_cir" : "tds_account_twitter");
        } else if (LoginEntryType.LINE == loginEntryType){
            return Res.getDrawable(context, isHorFormal ? "tds_account_line_cir" : "tds_account_line");
        } else if (LoginEntryType.APPLE == loginEntryType){
            return Res.getDrawable(context, isHorFormal ? "tds_account_apple_cir" : "tds_account_apple");
        } else if (LoginEntryType.STEAM == loginEntryType){
            return Res.getDrawable(context, isHorFormal ? "tds_account_steam_cir" : "tds_account_steam");
        }else if (LoginEntryType.PHONE == loginEntryType){
            return Res.getDrawable(context, "tds_account_phone_cir");
        }

        return -1;
    }

    /**
     * Names compare ignoring case, so "Google" and "GOOGLE" resolve alike. DEFAULT is never
     * returned, a null name throws NullPointerException from toLowerCase, and an unknown name
     * throws IllegalArgumentException.
     */
    public static LoginEntryType getLoginEntryTypeByName(String loginName) {
        String name = loginName.toLowerCase(Locale.US);
        for (LoginEntryType loginType : LoginEntryType.values()) {
            if ((loginType.getName().equalsIgnoreCase(name) && loginType != LoginEntryType.DEFAULT)) {
                return loginType;
            }
        }

        throw new IllegalArgumentException("当前LoginEntry类型不支持:" + loginName);
    }

    /**
     * Matches on the numeric type code and skips DEFAULT; when several constants share a code, the
     * first in declaration order wins.
     */
    public static LoginEntryType getLoginEntryTypeByType(int type) {
        for (LoginEntryType loginType : LoginEntryType.values()) {
            if ((loginType.getType() == type && loginType != LoginEntryType.DEFAULT)) {
                return loginType;
            }
        }

        throw new IllegalArgumentException("not support type: " + type);
    }

    /**
     * 登录type设置
     */
    public static LoginEntryType getLoginTypeForLogin(String loginName) {
        // Unlike getLoginEntryTypeByName, this does not exclude DEFAULT, so a name matching
        // DEFAULT returns it.
        for (LoginEntryType loginType : LoginEntryType.values()) {
            if (loginType.getName().equalsIgnoreCase(loginName)) {
                return loginType;
            }
        }

        throw new IllegalArgumentException("当前登录类型不支持:" + loginName);
    }

    /**
     * Works like getLoginEntryTypeByType, except that DEFAULT is returned when its code matches.
     */
    public static LoginEntryType getLoginTypeForLogin(int type) {
        for (LoginEntryType loginType : LoginEntryType.values()) {
            if (loginType.getType() == type) {
                return loginType;
            }
        }

        throw new IllegalArgumentException("当前登录类型不支持:" + type);
    }

    public static int getLoginEntryColorByType(LoginEntryType loginEntryType) {

        // White text for these four types; black for every other type, including null, which
        // matches none of the comparisons.
        if (loginEntryType == LoginEntryType.FACEBOOK || loginEntryType == LoginEntryType.TAP_TAP || loginEntryType == LoginEntryType.APPLE || loginEntryType == LoginEntryType.STEAM) {
            return Color.parseColor("#FFFFFF");
        }
        return Color.parseColor("#000000");
    }

    /**
     * Returns the first config whose entryName equals the name ignoring case. A null name, a null
     * or empty list, or no match gives null.
     */
    public static TDSConfig.BindEntriesConfig getLoginEntryConfig(String loginEntryName, List<TDSConfig.BindEntriesConfig> configList){
        if (loginEntryName == null){
            return null;
        }
        if (configList != null && configList.size() > 0){
            for (TDSConfig.BindEntriesConfig config : configList){
                if (loginEntryName.equalsIgnoreCase(config.entryName)){
                    return config;
                }
            }
        }
        return null;
    }

    /**
     * Only the first GUEST entry decides, and it yields true exactly when its canUnBind is 1. With
     * no GUEST entry, or an empty or null list, the result is false.
     */
    public static boolean isGuestConfigurationCanDeleteAccount(List<TDSConfig.BindEntriesConfig> configList){
        if (configList != null && configList.size() > 0){
            for (TDSConfig.BindEntriesConfig config : configList){
                if (LoginEntryType.GUEST.getName().equalsIgnoreCase(config.entryName)) {
                    return config.canUnBind == 1;
                }
            }
        }

        return false;
    }

    /**
     * 状态选择器
     *
     * @param loginRes 默认处于的图片
     * @return 状态选择器
     */
    private static StateListDrawable generateLoginStateListDrawable(int loginRes, LoginEntryType loginType, boolean isHorFormal) {
        // The two states exclude each other: pressed shows the image with its overlay, and the
        // negated state_pressed shows the plain image fetched again from the application context.
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, generateLoginPressedStatusDrawable(loginRes, loginType, isHorFormal));
        stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, LifeUtil.getApp().getDrawable(loginRes));
        return stateListDrawable;
    }

    /**
     * 按下状态：图片层上叠加一层半透明颜色层
     *
     * @param loginRes 背景图片
     * @return 选中状态下的图片
     */
    private static LayerDrawable generateLoginPressedStatusDrawable(int loginRes, LoginEntryType loginType, boolean isHorFormal) {

        // Layer 0 is the login image and layer 1 the colour shape; array order decides which is
        // drawn on top.
        Drawable[] drawables = new Drawable[2];
        // 图像层
        Drawable loginDrawable = LifeUtil.getApp().getDrawable(loginRes);
        drawables[0] = loginDrawable;

        ShapeDrawable shapeDrawable;
        // The oval suits the round horizontal icons. Vertical buttons get a rounded rectangle with
        // 100px x and y radii on all four corners, giving capsule ends on buttons up to 200px
        // tall.
        if (isHorFormal) {
            shapeDrawable = new ShapeDrawable(new OvalShape());
        } else {
            float[] paintShape = new float[]{100, 100, 100, 100, 100, 100, 100, 100};
            shapeDrawable = new ShapeDrawable(new RoundRectShape(paintShape, null, null));
        }

        // 颜色层
        shapeDrawable.getPaint().setColor(Color.parseColor(loginType == LoginEntryType.APPLE ? "#33FFFFFF" : "#1A000000"));
        // The shape becomes the top layer, tinted white at alpha 0x33 (about 20%) for APPLE and
        // black at alpha 0x1A (about 10%) for every other type.
        drawables[1] = shapeDrawable;

        // 图片和颜色层结合
        return new LayerDrawable(drawables);
    }


}
