package com.zennolio.mori.dialog;

import com.zennolio.gamesdk.dialog.LoginDialog;

/**
 * ui_mori 的登录框：与默认登录框相同，各 uid 的差别由 gamesdk 的对话框自己处理
 */
public class MoriLoginDialog extends LoginDialog {
}
