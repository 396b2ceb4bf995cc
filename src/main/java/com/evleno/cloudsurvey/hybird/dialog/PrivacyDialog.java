/*
 * Shows a privacy notice as a support-library DialogFragment that the user cannot dismiss by back
 * press or outside touch. showDialog adds it to the activity's fragment manager under a fixed tag.
 * onCreateView renders the HTML notice and makes the fragment the click listener for four views.
 * onClick then opens one of two policy pages, records acceptance and dismisses, or ends the
 * process on refusal.
 */
package com.evleno.cloudsurvey.hybird.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.WebActivity;
import com.evleno.cloudsurvey.hybird.core.EvlenoApplication;
import com.evleno.cloudsurvey.hybird.utils.PreferencesManager;

import org.aspectj.lang.JoinPoint;

/**
 * 隐私弹窗
 */
public class PrivacyDialog extends DialogFragment implements View.OnClickListener {

    /**
     * HTML shown by Html.fromHtml: the &nbsp; runs indent each paragraph, since the parser
     * collapses plain leading spaces; the bare <a> tags carry no href, so the inline titles are
     * not clickable and the separate views open the documents.
     */
    String contentHtml = "<p>" + "&nbsp;&nbsp;&nbsp;&nbsp;欢迎你使用云查勘软件及服务！</p>" + "\n\n" + "<p>&nbsp;&nbsp;&nbsp;&nbsp;为使用云查勘软件（以下简称“本软件”）及服务，你应当阅读并遵守<a>《云查勘服务条款》</a>（以下简称“本协议”），以及<a>《云查勘隐私政策》</a>。请你务必审慎阅读、充分理解各条款内容，特别是免除或者限制责任的条款，以及开通或使用某项服务的单独协议，并选择接受或不接受。限制、免责条款可能以加粗等形式提示你注意。</p>" + "\n\n"
            + "<p>&nbsp;&nbsp;&nbsp;&nbsp;除非你已阅读并接受本协议所有条款，否则你无权下载、安装或使用本软件及相关服务。你的下载、安装、使用、获取云查勘账号、登录等行为即视为你已阅读并同意上述协议的约束。</p>" + "\n\n" + "<p>&nbsp;&nbsp;&nbsp;&nbsp;如果你未满18周岁，请在法定监护人的陪同下阅读本协议及上述其他协议，并特别注意未成年人使用条款。</p>" + "\n\n" + "<p>&nbsp;&nbsp;&nbsp;&nbsp;为说明云查勘会如何收集、使用和存储你的个人信息及你享有何种权利，我们将通过本指引向你阐述相关事宜，其中要点如下：</p>" + "\n\n" + "<p>&nbsp;&nbsp;&nbsp;&nbsp;1. 我们将逐一说明我们收集的你的个人信息类型及其对应的用途，以便你了解我们针对某一特定功能所收集的具体个人信息的类别、使用理由及收集方式。</p>" + "\n\n"
            + "<p>&nbsp;&nbsp;&nbsp;&nbsp;2. 当你使用某些功能时，我们会在获得你的同意后，收集你的敏感个人信息。如你在使用签到、定位功能时我们会收集你的精确位置信息。除非按照相关法律法规要求必须收集，拒绝提供这些信息仅会使你无法使用相关特定功能，但不影响你正常使用云查勘的其他功能。</p>" + "\n\n" + "<p>&nbsp;&nbsp;&nbsp;&nbsp;3. 我们不会主动共享或转让你的个人信息至示例网络集团外的第三方。如存在其他共享或转让你的个人信息，或你需要我们将你的个人信息共享或转让至示例网络集团外的第三方情形时，我们会直接征得或确认第三方征得你对上述行为的明示同意，但法律法规另有规定或因保护用户权益或保护微信生态安全需要除外。此外，我们会对对外提供信息的行为进行风险评估。</p>" + "\n\n" + "<p>&nbsp;&nbsp;&nbsp;&nbsp;4. 我们不会主动从示例网络集团外的第三方获取你的个人信息。如为业务发展需要从第三方获取你的个人信息，我们会依法核实来源的合法性，或在获取前向你明示你个人信息的来源、类型及使用范围，如云查勘开展业务需进行的个人信息处理活动超出你原本向第三方提供个人信息时的授权同意范围，我们将在处理你的该等个人信息前，征得你的明示同意；此外，我们也将会严格遵守相关法律法规的规定，并要求第三方保障其提供的信息的合法性。</p>" + "\n\n" + "<p>&nbsp;&nbsp;&nbsp;&nbsp;5. 你可以通过本指引所列途径及方式查阅、更正、复制、删除你的个人信息。</p>" + "\n\n" + "<p>&nbsp;&nbsp;&nbsp;&nbsp;6. 为了在本指引下收集你的信息，或者向你提供服务、优化我们的服务以及保障你的帐号安全，我们将需要向你索取相关的权限；其中的敏感权限例如位置、摄像头、麦克风、相册等均不会默认开启，只有在你明确同意后我们才会在你同意的范围内调用或使用。</p>" + "\n\n" + "<p>&nbsp;&nbsp;&nbsp;&nbsp;需要特别说明的是，我们获得具体某一项敏感权限并不代表我们必然会收集你的相关信息；即使我们已经获得敏感权限，也仅在必要范围内，并在你使用相关的服务或功能期间根据本指引来收集你的相关信息。</p>";

    /**
     * Fragment-manager tag, so the shown instance can later be looked up by this name.
     */
    private final String tag = "PrivacyDialog";

    /**
     * Commits through DialogFragment.show, so the dialog appears asynchronously once the
     * transaction runs, not when this returns.
     */
    public void showDialog(FragmentActivity context) {
        show(context.getSupportFragmentManager(), tag);
    }


    /**
     * Set on each onCreateView call; it holds the latest inflated hierarchy.
     */
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both settings must be applied here, before the dialog is built; with cancelable false
        // only the agree button closes it.
        setStyle(STYLE_NORMAL, R.style.dialog_notouch);
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates from the activity's context with no parent, so the passed-in inflater and
        // container are not used and the root is not attached.
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_privacy, null);

        TextView content = rootView.findViewById(R.id.privacy_content);
        // The layout must contain all four ids used below, or findViewById returns null and the
        // calls throw.
        content.setText(Html.fromHtml(contentHtml));
        rootView.findViewById(R.id.two_service_agreement).setOnClickListener(this);
        rootView.findViewById(R.id.two_policies).setOnClickListener(this);
        rootView.findViewById(R.id.agree).setOnClickListener(this);
        rootView.findViewById(R.id.not_agree).setOnClickListener(this);
        return rootView;
    }

    // Called by PrivacyDialogCall, the around-advice closure of the view creation.
    static View createContentView(PrivacyDialog dialog, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, JoinPoint joinPoint) {
        // Delegates to onCreateView, so it returns the same view and also replaces rootView.
        return dialog.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        // Clicks from any other view match no case and do nothing.
        switch (view.getId()) {
            case R.id.two_service_agreement:
                WebActivity.openUrl(getActivity(), "https://policy.example/WebSite/app_user_policy.html");
                break;
            case R.id.two_policies:
                WebActivity.openUrl(getActivity(), "https://policy.example/WebSite/privacy_policy.html");
                break;
            case R.id.not_agree:
                // The process is ended without first dismissing the dialog or saving any flag, so
                // nothing records the refusal.
                EvlenoApplication.getInstance().exitProcess();
                break;
            case R.id.agree:
                // Stores true under this key before closing; nothing in this class ever sets it
                // back to false.
                PreferencesManager.getDefault().setBoolean("sys_privacy_dialog_key", true);
                dismiss();
                break;
        }
    }
}
