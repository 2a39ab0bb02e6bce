package com.dradator.shopcore.adapter.third

/**
 * Result of one payment: code 0 is success.
 */
interface IPayListener {
    fun callback(code: Int, msg: String)
}
