/*
 * Builds a bottom-anchored share sheet that sends a web page link to WeChat, either to the Moments
 * timeline or to a single chat, or opens a QR-code screen for the shared album. A constructor
 * stores the share data and WeChat API handle and prepares a spinner; showDialog must be called
 * next, because it creates the dialog that onClick later dismisses. Tapping a WeChat option starts
 * a Picasso load of the share image with CommonUtils.qiniuResize parameters for 250dp by 250dp
 * appended. The loaded bitmap becomes the message thumbnail in sendWeChatWebpage, and the spinner
 * closes on success or failure.
 */
package com.jalrevan.app.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalrevan.app.R;
import com.jalrevan.app.activity.GenerationQRCodeActivity;
import com.jalrevan.app.model.SdShareData;
import com.jalrevan.app.utils.BitmapUtils;
import com.jalrevan.app.utils.CommonUtils;
import com.jalrevan.app.utils.LogUtils;
import com.jalrevan.app.wxapi.WXEntryActivity;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

public class ShowShareFriendDialog implements View.OnClickListener{

    private Dialog dialog;
    private Context context;
    private SdShareData sdShareData;
    /**
     * In this class it is set only by the three-argument showDialog, from its pintuanFinish
     * argument, and nothing in the sharing path reads it.
     */
    public String picPath;
    private IWXAPI api;
    /**
     * Copied into the static WXEntryActivity.DYNAMICACTION just before each request, so the value
     * from the most recent showDialog call is the one that static field holds.
     */
    private String WECHAT_ACTION;
    /**
     * Only the three-argument showDialog reads this, and it first overwrites it with its own
     * argument, so the value given to the constructor never takes effect.
     */
    public int hideMyScan;
    /**
     * Created once in setupview and reused by every share; the Picasso callbacks show and dismiss
     * it.
     */
    private ProgressDialog progressDialog;
    // Picasso holds a Target only weakly; this keeps the pending share's target alive.
    private Target target;

    /**
     * Leaves hideMyScan at its default of 0. sdShareData must be non-null, because the log line
     * dereferences it at once.
     */
    public ShowShareFriendDialog(Context context, SdShareData sdShareData, IWXAPI api) {
        this.context = context;
        this.sdShareData = sdShareData;
        this.api = api;
        Log.e("shareurl:",sdShareData.getShareUrl()+" shareimage:"+sdShareData.getShareImage());
        setupview();
    }


    /**
     * Stores hideMyScan as well, but the three-argument showDialog replaces it before reading it.
     */
    public ShowShareFriendDialog(Context context, SdShareData sdShareData, IWXAPI api,int hideMyScan){
        this.hideMyScan = hideMyScan;
        this.context = context;
        this.sdShareData = sdShareData;
        this.api = api;
        Log.e("shareurl:",sdShareData.getShareUrl()+" shareimage:"+sdShareData.getShareImage());
        setupview();
    }

    /**
     * hideMyScan 为 1 时隐藏生成二维码
     *
     */
    public void showDialog(String wechat_action, String pintuanFinish, int hideMyScan) {
        // Each call inflates a fresh view and creates a new Dialog, replacing the reference that
        // onClick dismisses.
        this.hideMyScan = hideMyScan;
        WECHAT_ACTION = wechat_action;

        LogUtils.d(sdShareData.toString());

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_share, null);
        TextView share_title = view.findViewById(R.id.txt_share_title);
        TextView share_hint = view.findViewById(R.id.txt_share_hint);
        // Here the title always uses the no-money text and the default color, with the hint
        // hidden, whatever getShareGainMoney holds.
        share_title.setText(context.getResources().getString(R.string.shareGainNoMoney));
        share_title.setTextColor(context.getResources().getColor(R.color.home_tablayout_text));
        share_hint.setVisibility(View.GONE);

        TextView txt_wechat_friend_circle = view.findViewById(R.id.txt_wechat_friend_circle);
        txt_wechat_friend_circle.setOnClickListener(this);
        TextView txt_wechat_friends = view.findViewById(R.id.txt_wechat_friends);
        txt_wechat_friends.setOnClickListener(this);
        TextView txt_generating_qr_code = view.findViewById(R.id.txt_generating_qr_code);
        txt_generating_qr_code.setOnClickListener(this);
        // Only the exact value 1 hides the QR option; 0 or any other value leaves it visible.
        if (hideMyScan == 1) {
            txt_generating_qr_code.setVisibility(View.GONE);
        }
        TextView txt_share_back = view.findViewById(R.id.txt_share_back);
        txt_share_back.setOnClickListener(this);
        dialog = new Dialog(context, R.style.DialogTheme);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogAnimationStyle);
        WindowManager.LayoutParams params = window.getAttributes();
        // Sets the full display width in pixels, so the bottom sheet spans the screen edge to
        // edge.
        params.width = context.getResources().getDisplayMetrics().widthPixels;
        window.setAttributes(params);
        dialog.show();

        picPath = pintuanFinish;
    }

    /**
     * This variant never hides the QR option. Title color and hint visibility depend on the share
     * gain value.
     */
    public void showDialog(String wechatAction) {
        WECHAT_ACTION = wechatAction;

        LogUtils.d(sdShareData.toString());

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_share, null);
        TextView share_title = view.findViewById(R.id.txt_share_title);
        TextView share_hint = view.findViewById(R.id.txt_share_hint);


        // Compared as text, so only exactly "0.0" counts as zero: "0" or "0.00" take the else
        // branch, and a null value throws NullPointerException.
        if (sdShareData.getShareGainMoney().equals("0.0")) {
            share_title.setText(context.getResources().getString(R.string.shareGainNoMoney));
            share_title.setTextColor(context.getResources().getColor(R.color.home_tablayout_text));
            share_hint.setVisibility(View.GONE);
        } else {
            share_title.setText(context.getResources().getString(R.string.shareGainNoMoney));//项目我的分享默认不显示分享获得的赛币
            // Both branches set the same title text. They differ only in its color and in whether
            // the hint is shown.
            share_title.setTextColor(context.getResources().getColor(R.color.colorAccent));
            share_hint.setVisibility(View.VISIBLE);
        }

        TextView txt_wechat_friend_circle = view.findViewById(R.id.txt_wechat_friend_circle);
        txt_wechat_friend_circle.setOnClickListener(this);
        TextView txt_wechat_friends = view.findViewById(R.id.txt_wechat_friends);
        txt_wechat_friends.setOnClickListener(this);
        TextView txt_generating_qr_code = view.findViewById(R.id.txt_generating_qr_code);
        txt_generating_qr_code.setOnClickListener(this);
        TextView txt_share_back = view.findViewById(R.id.txt_share_back);
        txt_share_back.setOnClickListener(this);
        dialog = new Dialog(context, R.style.DialogTheme);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogAnimationStyle);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = context.getResources().getDisplayMetrics().widthPixels;
        window.setAttributes(params);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // The two WeChat cases are identical except for the scene constant: Timeline posts to
        // Moments, and Session sends to one chat.
        switch (v.getId()) {
            case R.id.txt_wechat_friend_circle://微信朋友圈
                // The sheet is dismissed right after the load is queued, not when it finishes.
                // After that the spinner is the only feedback while the image loads.
                Picasso.with(context).load(sdShareData.getShareImage() + CommonUtils.qiniuResize(DensityUtil.dp2px(250), DensityUtil.dp2px(250))).into(target = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        // The message is built and handed to the API before the spinner closes.
                        sendWeChatWebpage(bitmap, SendMessageToWX.Req.WXSceneTimeline);
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        // On a failed load nothing is sent to WeChat; only the spinner closes.
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                        // Picasso skips this callback on a memory-cache hit and calls
                        // onBitmapLoaded directly. The spinner is then never shown, and dismissing
                        // it does nothing.
                        progressDialog.show();
                    }

                });
                dialog.dismiss();
                break;

            case R.id.txt_wechat_friends://微信好友
                Picasso.with(context).load(sdShareData.getShareImage() + CommonUtils.qiniuResize(DensityUtil.dp2px(250), DensityUtil.dp2px(250))).into(target = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        sendWeChatWebpage(bitmap, SendMessageToWX.Req.WXSceneSession);
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                        progressDialog.show();
                    }
                });
                dialog.dismiss();
                break;


            case R.id.txt_generating_qr_code:

                // The sheet closes first, then the QR screen receives the share image URL and
                // album id under the keys "albumPath" and "albumId".
                dialog.dismiss();
                Intent intent = new Intent(context, GenerationQRCodeActivity.class);
                intent.putExtra("albumPath", sdShareData.getShareImage());
                intent.putExtra("albumId", sdShareData.getAlbumId());
                context.startActivity(intent);

                break;

            case R.id.txt_share_back:
                dialog.dismiss();
                break;
            default:
                break;
        }

    }

    /**
     * Sets the static action before building the request, so it is in place when sendReq runs. The
     * link, title and description all come from sdShareData.
     */
    private void sendWeChatWebpage(final Bitmap bitmap, int scene) {
        WXEntryActivity.DYNAMICACTION = WECHAT_ACTION;
        WXWebpageObject webpage = new WXWebpageObject();

        webpage.webpageUrl = sdShareData.getShareUrl();
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = sdShareData.getShareTitle();
        msg.description = sdShareData.getShareContent();

        // Scales to 150 by 150 pixels with filtering, whatever the source aspect ratio, so a 500
        // by 300 bitmap is stretched into a square.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 150, 150, true);

        msg.thumbData = BitmapUtils.bmpToByteArray(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The id is "saikuya" followed by the current epoch milliseconds, so two shares started in
        // the same millisecond get the same id.
        req.transaction = buildTransaction("saikuya");
        req.message = msg;
        req.scene = scene;
        api.sendReq(req);
    }

    // 构造一个唯一标识
    private String buildTransaction(final String type) {
        // A null type yields only the millisecond digits.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Called by both constructors, so the spinner exists before any onClick. Its message tells the
     * user the app is switching to WeChat.
     */
    private void setupview(){
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在跳转到微信");

    }
}
