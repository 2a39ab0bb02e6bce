/*
 * Language-menu response holding the locale items and the default-language settings.
 */
package com.dradator.shopcore.model

/**
 * @description: 当前mch的语言菜单
 */
class LocaleModel : BaseResponse() {
    /**
     * Declared lateinit, so reading it before it is set throws
     * UninitializedPropertyAccessException.
     */
    lateinit var data:List<LocaleItem>
    var firstLanguage:Int = 1
    var defaultLangCode:String = "zh_CN"

    class LocaleItem {
        var langId:Int = 0
        var langCode:String = "zh_CN"
        var langDesc:String = "简体中文"
        var defaultLang:Boolean = false
    }
}
