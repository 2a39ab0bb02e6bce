package com.dradator.shopcore.adapter.third

/**
 * Result of a third-party sign-in: code 0 with the data, else an error code.
 */
interface ILoginListener {
    fun callback(code: Int, data: String)
}
