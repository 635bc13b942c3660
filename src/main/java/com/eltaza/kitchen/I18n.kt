/*
 * Looks up interface texts for a language code: normalize cuts the code down to its base and falls
 * back to "zh" when packs has no entry for it, and t then looks the Chinese text up in that code's
 * pack. When the pack or the key is missing, t returns the caller's Chinese text for "zh" and the
 * caller's English text for every other code. Each pack function builds a new map on every call,
 * keyed by the same Chinese texts. The tests check that the ja, ko, ar, es, fr and de packs share
 * one key set, so a text added to one pack must be added to all of them.
 */
package com.eltaza.kitchen

/**
 * Interface texts of the kitchen board, keyed by their Chinese text. The zh and en packs are empty
 * because every caller passes both of those texts itself.
 */
object I18n {
    // 语言代码取 '-' 或 '_' 之前的部分；没有文案包的代码按中文处理
    fun normalize(language: String): String {
        // Lowercasing first turns "EN-us" into "en" and "DE" into "de", so matching against the
        // keys of packs ignores case.
        val code = language.lowercase().substringBefore('-').substringBefore('_')
        // Worked case: "pt" has no separator and stays "pt", and unless packs holds "pt" the
        // result is "zh".
        return if (packs.containsKey(code)) code else "zh"
    }

    /**
     * Because this goes through normalize, "ar-EG" and "AR" both count as right-to-left. A code
     * with no pack becomes "zh" and so is left-to-right.
     */
    fun isRtl(language: String): Boolean = normalize(language) == "ar"

    /**
     * The Chinese text is the lookup key and the English text is the fallback. A "{0}" in the
     * result is returned as it stands, so the caller must fill it in.
     */
    fun t(language: String, zh: String, en: String): String {
        val code = normalize(language)
        // The elvis covers both a code with no pack and a pack without the key. For "ja" and
        // "后厨看板" the ja value is returned. For "ja" and a text the ja pack lacks, the English
        // argument comes back, never the Chinese one.
        return packs[code]?.get(zh) ?: if (code == "zh") zh else en
    }

    /**
     * An empty map means every lookup in this pack misses, so t returns one of the caller's own
     * arguments.
     */
    fun zhPack(): Map<String, String> = emptyMap()

    fun enPack(): Map<String, String> = emptyMap()

    /**
     * Values must keep the shape of their keys: "{0}" has to stay in the text for the caller to
     * replace. "桌号 " and "项 " end in a space because other text follows them directly, as in "桌号
     * 5".
     */
    fun jaPack(): Map<String, String> = mapOf(
        "等候中" to "待機中", "制作中" to "調理中", "请取餐" to "受け取り可", "已取餐" to "受け取り済み", "已取消" to "キャンセル済み",
        "语言已更新，后厨看板正在重启…" to "言語が更新されました。キッチンディスプレイを再起動しています…",
        "终端服务器：在线" to "端末サーバー：オンライン", "终端服务器离线，正在重试..." to "端末サーバーがオフラインです。再試行中...",
        "后厨看板" to "キッチンディスプレイ", "服务器在线" to "サーバーオンライン", "服务器离线" to "サーバーオフライン", "未连接" to "未接続",
        "连接" to "接続", "手动连接" to "手動接続", "日志" to "ログ", "暂无待制作订单" to "調理待ちの注文はありません",
        "确定" to "OK", "取消" to "キャンセル", "连接终端服务器" to "端末サーバーに接続",
        "请输入终端机 IP 或完整地址" to "端末の IP または完全なアドレスを入力してください",
        "关闭" to "閉じる", "后厨看板连接日志" to "キッチンディスプレイ接続ログ",
        "桌号 " to "テーブル ", "分钟" to "分", "项 " to "品 ", "份" to "個", "还有 {0} 项，展开可查看" to "ほか {0} 品（展開して表示）",
        "完成" to "完了", "完成制作" to "調理完了", "正在登记后厨看板..." to "キッチンディスプレイを登録中...",
        "再次叫号" to "再呼び出し", "制作完成" to "準備完了にする",
        "\u5173\u95ed" to "閉じる", "\u65e5\u5fd7" to "ログ", "\u624b\u52a8\u8fde\u63a5" to "手動接続", "\u91cd\u65b0\u8fde\u63a5" to "再接続"
    )

    /**
     * Same key set as jaPack. "项 " follows a count, as in "7项 ", so its value is written to read
     * after a number.
     */
    fun koPack(): Map<String, String> = mapOf(
        "等候中" to "대기 중", "制作中" to "조리 중", "请取餐" to "픽업 가능", "已取餐" to "픽업 완료", "已取消" to "취소됨",
        "语言已更新，后厨看板正在重启…" to "언어가 변경되었습니다. 주방 디스플레이를 다시 시작합니다…",
        "终端服务器：在线" to "단말 서버: 온라인", "终端服务器离线，正在重试..." to "단말 서버가 오프라인입니다. 다시 시도 중...",
        "后厨看板" to "주방 디스플레이", "服务器在线" to "서버 온라인", "服务器离线" to "서버 오프라인", "未连接" to "연결 안 됨",
        "连接" to "연결", "手动连接" to "수동 연결", "日志" to "로그", "暂无待制作订单" to "조리 대기 주문이 없습니다",
        "确定" to "확인", "取消" to "취소", "连接终端服务器" to "단말 서버에 연결",
        "请输入终端机 IP 或完整地址" to "단말기 IP 또는 전체 주소를 입력하세요",
        "关闭" to "닫기", "后厨看板连接日志" to "주방 디스플레이 연결 로그",
        "桌号 " to "테이블 ", "分钟" to "분", "项 " to "개 항목 ", "份" to "개", "还有 {0} 项，展开可查看" to "{0}개 항목 더 있음(펼쳐서 보기)",
        "完成" to "완료", "完成制作" to "조리 완료", "正在登记后厨看板..." to "주방 디스플레이 등록 중...",
        "再次叫号" to "다시 호출", "制作完成" to "준비 완료로 표시",
        "\u5173\u95ed" to "닫기", "\u65e5\u5fd7" to "로그", "\u624b\u52a8\u8fde\u63a5" to "수동 연결", "\u91cd\u65b0\u8fde\u63a5" to "다시 연결"
    )

    /**
     * Unit values such as " دقيقة" and " قطع" begin with a space because the number is written
     * straight before them, as in "4分钟" in the Chinese layout.
     */
    fun arPack(): Map<String, String> = mapOf(
        "等候中" to "قيد الانتظار", "制作中" to "قيد التحضير", "请取餐" to "جاهز", "已取餐" to "تم الاستلام", "已取消" to "ملغى",
        "语言已更新，后厨看板正在重启…" to "تم تحديث اللغة. يُعاد تشغيل شاشة المطبخ…",
        "终端服务器：在线" to "خادم الطرفية: متصل", "终端服务器离线，正在重试..." to "خادم الطرفية غير متصل. جارٍ إعادة المحاولة...",
        "后厨看板" to "شاشة المطبخ", "服务器在线" to "الخادم متصل", "服务器离线" to "الخادم غير متصل", "未连接" to "غير متصل",
        "连接" to "اتصال", "手动连接" to "اتصال يدوي", "日志" to "السجل", "暂无待制作订单" to "لا توجد طلبات في قائمة المطبخ",
        "确定" to "موافق", "取消" to "إلغاء", "连接终端服务器" to "الاتصال بخادم الطرفية",
        "请输入终端机 IP 或完整地址" to "أدخل عنوان IP للطرفية أو العنوان الكامل",
        "关闭" to "إغلاق", "后厨看板连接日志" to "سجل اتصال شاشة المطبخ",
        "桌号 " to "طاولة ", "分钟" to " دقيقة", "项 " to " أصناف ", "份" to " قطع", "还有 {0} 项，展开可查看" to "{0} أصناف أخرى",
        "完成" to "إكمال", "完成制作" to "اكتمل التحضير", "正在登记后厨看板..." to "جارٍ تسجيل شاشة المطبخ...",
        "再次叫号" to "إعادة النداء", "制作完成" to "تعيين كجاهز",
        "\u5173\u95ed" to "إغلاق", "\u65e5\u5fd7" to "السجل", "\u624b\u52a8\u8fde\u63a5" to "اتصال يدوي", "\u91cd\u65b0\u8fde\u63a5" to "إعادة الاتصال"
    )

    /**
     * Like arPack, the unit values " min" and " uds." carry their own leading space. The key set
     * must match jaPack's exactly, or the pack test fails.
     */
    fun esPack(): Map<String, String> = mapOf(
        "等候中" to "En espera", "制作中" to "En preparación", "请取餐" to "Listo", "已取餐" to "Recogido", "已取消" to "Cancelado",
        "语言已更新，后厨看板正在重启…" to "Idioma actualizado. La pantalla de cocina se está reiniciando...",
        "终端服务器：在线" to "Servidor del terminal: en línea", "终端服务器离线，正在重试..." to "Servidor del terminal sin conexión. Reintentando...",
        "后厨看板" to "Pantalla de cocina", "服务器在线" to "Servidor en línea", "服务器离线" to "Servidor sin conexión", "未连接" to "Sin conexión",
        "连接" to "Conectar", "手动连接" to "Conexión manual", "日志" to "Registro", "暂无待制作订单" to "No hay pedidos en la cola de cocina",
        "确定" to "Aceptar", "取消" to "Cancelar", "连接终端服务器" to "Conectar al servidor del terminal",
        "请输入终端机 IP 或完整地址" to "Introduzca la IP del terminal o la dirección completa",
        "关闭" to "Cerrar", "后厨看板连接日志" to "Registro de conexión de la pantalla de cocina",
        "桌号 " to "Mesa ", "分钟" to " min", "项 " to " artículos ", "份" to " uds.", "还有 {0} 项，展开可查看" to "{0} artículos más",
        "完成" to "Completar", "完成制作" to "Preparación lista", "正在登记后厨看板..." to "Registrando la pantalla de cocina...",
        "再次叫号" to "Volver a llamar", "制作完成" to "Marcar como listo",
        "\u5173\u95ed" to "Cerrar", "\u65e5\u5fd7" to "Registro", "\u624b\u52a8\u8fde\u63a5" to "Conexión manual", "\u91cd\u65b0\u8fde\u63a5" to "Reconectar"
    )

    /**
     * The status values are the texts shown for 请取餐 and the other states, so all five statuses
     * must be present here.
     */
    fun frPack(): Map<String, String> = mapOf(
        "等候中" to "En attente", "制作中" to "En préparation", "请取餐" to "Prêt", "已取餐" to "Récupéré", "已取消" to "Annulé",
        "语言已更新，后厨看板正在重启…" to "Langue mise à jour. L'écran de cuisine redémarre...",
        "终端服务器：在线" to "Serveur du terminal : en ligne", "终端服务器离线，正在重试..." to "Serveur du terminal hors ligne. Nouvelle tentative...",
        "后厨看板" to "Écran de cuisine", "服务器在线" to "Serveur en ligne", "服务器离线" to "Serveur hors ligne", "未连接" to "Non connecté",
        "连接" to "Connecter", "手动连接" to "Connexion manuelle", "日志" to "Journal", "暂无待制作订单" to "Aucune commande en cuisine",
        "确定" to "OK", "取消" to "Annuler", "连接终端服务器" to "Connexion au serveur du terminal",
        "请输入终端机 IP 或完整地址" to "Saisissez l'IP du terminal ou l'adresse complète",
        "关闭" to "Fermer", "后厨看板连接日志" to "Journal de connexion de l'écran de cuisine",
        "桌号 " to "Table ", "分钟" to " min", "项 " to " articles ", "份" to " pcs", "还有 {0} 项，展开可查看" to "{0} articles de plus",
        "完成" to "Terminer", "完成制作" to "Préparation terminée", "正在登记后厨看板..." to "Enregistrement de l'écran de cuisine...",
        "再次叫号" to "Rappeler", "制作完成" to "Marquer prêt",
        "\u5173\u95ed" to "Fermer", "\u65e5\u5fd7" to "Journal", "\u624b\u52a8\u8fde\u63a5" to "Connexion manuelle", "\u91cd\u65b0\u8fde\u63a5" to "Reconnecter"
    )

    /**
     * Last pack. Its keys, including the placeholder and the trailing-space keys, must stay
     * identical to jaPack's.
     */
    fun dePack(): Map<String, String> = mapOf(
        "等候中" to "Wartend", "制作中" to "In Zubereitung", "请取餐" to "Abholbereit", "已取餐" to "Abgeholt", "已取消" to "Storniert",
        "语言已更新，后厨看板正在重启…" to "Sprache aktualisiert. Die Küchenanzeige wird neu gestartet...",
        "终端服务器：在线" to "Terminalserver: online", "终端服务器离线，正在重试..." to "Terminalserver offline. Neuer Versuch...",
        "后厨看板" to "Küchenanzeige", "服务器在线" to "Server online", "服务器离线" to "Server offline", "未连接" to "Nicht verbunden",
        "连接" to "Verbinden", "手动连接" to "Manuell verbinden", "日志" to "Protokoll", "暂无待制作订单" to "Keine Bestellungen in der Küche",
        "确定" to "OK", "取消" to "Abbrechen", "连接终端服务器" to "Mit dem Terminalserver verbinden",
        "请输入终端机 IP 或完整地址" to "Terminal-IP oder vollständige Adresse eingeben",
        "关闭" to "Schließen", "后厨看板连接日志" to "Verbindungsprotokoll der Küchenanzeige",
        "桌号 " to "Tisch ", "分钟" to " Min.", "项 " to " Positionen ", "份" to " Stk.", "还有 {0} 项，展开可查看" to "{0} weitere Positionen",
        "完成" to "Erledigt", "完成制作" to "Zubereitung fertig", "正在登记后厨看板..." to "Küchenanzeige wird registriert...",
        "再次叫号" to "Erneut aufrufen", "制作完成" to "Als fertig markieren",
        "\u5173\u95ed" to "Schließen", "\u65e5\u5fd7" to "Protokoll", "\u624b\u52a8\u8fde\u63a5" to "Manuell verbinden", "\u91cd\u65b0\u8fde\u63a5" to "Neu verbinden"
    )
}
