/*
 * Shows a fixed privacy-policy text under a title bar. onCreate inflates the layout and then calls
 * initView, which sets the bar's title and back handler, fills the text view and makes it
 * scrollable.
 */
package com.jalrevan.app.activity;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.jalrevan.app.R;
import com.jalrevan.app.base.BaseActivity;
import com.jalrevan.app.view.ActionBarView;

public class YinSiActivity extends BaseActivity {
    private ActionBarView actionBarView;
    private TextView userAgreementWeb;

    @Override
    protected void setStatusBarColor(View statusBar) {
        // Tints the status bar with the app's primary dark color so it matches the title bar.
        statusBar.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initView runs, or its findViewById lookups return
        // null.
        this.setContentView(R.layout.activity_yin_si);
        this.initView();
    }

    private void initView() {
        this.actionBarView = (ActionBarView) this.findViewById(R.id.user_agreement_title);
        // The title reads "Privacy Policy". Clicking the bar's button finishes the activity, which
        // returns to whatever screen launched it.
        this.actionBarView.initActionBar("隐私政策", null, 0, -1, -1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YinSiActivity.this.finish();
            }
        });

        userAgreementWeb = (TextView) this.findViewById(R.id.user_agreement_web);
        // The policy text is built into the code, not loaded from resources. Its embedded newlines
        // force line breaks, on top of the view's own wrapping.
        userAgreementWeb.setText("隐私政策\n" +
                "赛酷雅APP非常重视你的隐私。因此我们制定了涵盖如何收集、使用以及存储你的信息的隐私政策。任何时候你与赛酷雅APP联系，都可能会\n" +
                "要求你提供个人信息，如你购买我们的产品和服务、与我们的网站和在线论坛进行互动或与我们的销售或客户服务人员沟通时需要的系统版本，赛\n" +
                "酷雅APP版本信息。\n" +
                "我们收集哪些个人信息\n" +
                "赛酷雅APP收集以下信息以便于向我们所有的用户提供更优质的产品和服务,其中赛酷雅APP绝对不会收集您使用软件生成或者转换的内容，您\n" +
                "可以完全放心转换、生成、查看内容的安全性，搜集信息为：\n" +
                "下载使用情况，包括：崩溃日志，下载时间，打开次数，设备机型，启动次数，软件型号，系统版本号等\n" +
                "上传到网站的内容。一般情况下，你自愿在网上披露的任何个人信息或内容，我们要求文件存储服务公司严格履行数据保密义务。如未履行业务我\n" +
                "们将追究其法律责任以及与其终止合作。\n" +
                "我们如何使用你的个人信息\n" +
                "如果你通过赛酷雅APP向我们提交个人身份信息，为了维护、优化以及提供本网站更好和更个性化的功能、处理你发送给我们的任何举报和邮件，\n" +
                "我们可能会使用你的个人信息。\n" +
                "未经同意我们不会在发送商业或营销信息时使用你的电子邮件地址或其他个人身份信息，除非是你可以自愿选择加入或退出的特定计划或功能。出\n" +
                "于非营销和管理目的（如通知你主要的网站更新或出于客户服务目的），我们可能会使用你的电子邮件地址。\n" +
                "未经同意赛酷雅APP不会向第三方广告服务器或广告网络提供你的任何个人身份信息，除非是你可以自主选择加入或退出的特定计划或功能。请\n" +
                "注意，如果广告商要求赛酷雅APP向某些受众（例如18-34岁的男性）或观众群体（例如18-24岁看过特定类别的内容的男性）向你显示广告，\n" +
                "并且你也对该广告作出回应，广告商或广告服务器可能会断定你为目标受众。广告商可能还会使用有关你使用本网站的信息，例如你浏览广告的次\n" +
                "数（不涉及任何个人身份信息），以确定要向你推送哪些广告。\n" +
                "隐私政策变更与问题解决\n" +
                "赛酷雅APP可能会不时修订本隐私政策。如果我们进行重组、合并、收购或出售我们的资产，你的信息可能会作为相关交易的一部分转移。在任\n" +
                "何此类信息转移中，你的用户信息将遵守任何之前的隐私政策中的类似承诺。\n" +
                "如果对本隐私政策有任何问题或疑问，请通过以下方式与我们联系。\n" +
                "联系我们\n" +
                "邮件：privacy@mail.example");
        // Lets the TextView scroll its own content by touch, so lines beyond its visible height
        // can be reached.
        userAgreementWeb.setMovementMethod(ScrollingMovementMethod.getInstance());
    }
}
