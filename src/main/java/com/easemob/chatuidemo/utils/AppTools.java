/*
 * Logs a user into the chat server through the SDK's asynchronous login, after rejecting an empty
 * user name or password with a toast. On success the shared Commen singleton stores the
 * credentials and host, local groups and conversations are loaded, and the current nickname is
 * pushed to the server. A failed load logs the session out again and shows a failure toast, while
 * a server error shows a toast carrying the server's message.
 */
package com.easemob.chatuidemo.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.wellaza.meetyo.tools.ToolsUtil;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.R;

public class AppTools {
    /**
     * Used for every toast and to reach the Commen singleton, so it must stay valid until the
     * login callback fires.
     */
    private Context context;

    public AppTools(Context context){
        this.context = context;
    }

    /**
     * Returns before the server answers, so callers cannot learn the outcome from this call. With
     * both fields empty only the user-name toast appears, because that check runs first.
     */
    public void login(final String userName, final String psw, final String url) {// 传入用户名、密码、url主机
        // ======================获取对应服务器的登陆过程====================================
        if (TextUtils.isEmpty(userName)) {
            Toast.makeText(context, R.string.User_name_cannot_be_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(psw)) {
            Toast.makeText(context, R.string.Password_cannot_be_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        final long start = System.currentTimeMillis();

        // 调用sdk登陆方法登陆聊天服务器
        EMChatManager.getInstance().login(userName, psw, new EMCallBack() {

            @Override
            public void onSuccess() {// 登陆成功，保存用户名密码
                // Credentials and host are saved only after the server accepts them, so a rejected
                // login leaves earlier stored values untouched.
                com.easemob.chatuidemo.Commen.getInstance(context).setUserName(userName);
                com.easemob.chatuidemo.Commen.getInstance(context).setPassword(psw);
                com.easemob.chatuidemo.Commen.getInstance(context).setUrl(url);

                // If either load throws, the session is logged out and the nickname update below
                // is skipped.
                try {
                    // ** 第一次登录或者之前logout后再登录，加载所有本地群和回话
                    // ** manually load all local groups and
                    // conversations
                    EMGroupManager.getInstance().loadAllGroups();
                    EMChatManager.getInstance().loadAllConversations();
                } catch (Exception e) {
                    e.printStackTrace();
                    // 取好友或者群聊失败，退出登录
                    com.easemob.chatuidemo.Commen.getInstance(context).logout(null);
                    Toast.makeText(context, R.string.login_failure_failed, Toast.LENGTH_LONG).show();
                    return;
                }

                // 更新当前用户的nickname
                boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(
                        com.easemob.chatuidemo.Commen.getInstance(context).currentUserNick.trim());
                // A failed nickname update is only logged; the login still stands.
                if (!updatenick) {
                    Log.e("LoginActivity", "update current user nick fail");
                }

            }

            @Override
            public void onError(int code, String message) {
                // Only the message is shown; the error code is dropped.
                ToolsUtil.showToast(context,"登陆失败"+message);
            }

            @Override
            public void onProgress(int progress, String status) {

            }
        });
        // =================获取对应服务器的登陆流程=====================================
    }
}
