/* Stand-in for the Baidu Map SDK's LanguageType: the language search results are written in. */
package com.baidu.mapapi.search.base;

public enum LanguageType {
    LanguageTypeChinese, LanguageTypeEnglish
}
