package com.brinolix.client.feature.trade.tab

import androidx.compose.runtime.Composable

/** 顶栏菜单的回调集合。 */
class ProMenuCallbacks(
    val onOpenDeposit: () -> Unit = {},
    val onOpenDiscover: () -> Unit = {},
    val onOpenMailbox: () -> Unit = {},
    val onOpenLiveChat: () -> Unit = {},
    val onOpenSettings: () -> Unit = {},
    /** 打开「我的预警」页。 */
    val onOpenAlerts: () -> Unit = {},
    /** 打开交易日志。 */
    val onOpenJournal: () -> Unit = {},
    val onOpenRealAccount: () -> Unit = {},
    val onShowQuotes: () -> Unit = {},
    /** 打开左侧菜单(Drawer)；可为 null。 */
    val onOpenDrawer: (() -> Unit)? = null,
    /** 关闭新手下一步提示。 */
    val onDismissNextStep: () -> Unit = {},
    val shellInfo: @Composable () -> ProShellInfo = { ProShellInfo() },
    val hubRefresh: @Composable () -> ProMenuRefresh = { ProMenuRefresh() },
    /** 可选的 hub 槽位内容：top / body / links。 */
    val hubTop: (@Composable () -> Unit)? = null,
    val hubBody: (@Composable () -> Unit)? = null,
    val hubLinks: (@Composable () -> Unit)? = null,
)
