/*
 * The channels a payment can go through: WeChat or Alipay.
 */
package com.dradator.shopcore.adapter.third

enum class PayType {
    WECHAT,
    ALIPAY
}
