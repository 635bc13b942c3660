/*
 * Maps language codes to text packs, built once on first access.
 */
package com.eltaza.kitchen

// 语言代码 -> 文案包，首次使用时构建
internal val packs: Map<String, Map<String, String>> by lazy {
    // Eight codes are listed, and looking up any other code in this map returns null.
    mapOf(
        "zh" to I18n.zhPack(),
        "en" to I18n.enPack(),
        "ja" to I18n.jaPack(),
        "ko" to I18n.koPack(),
        "ar" to I18n.arPack(),
        "es" to I18n.esPack(),
        "fr" to I18n.frPack(),
        "de" to I18n.dePack()
    )
}
