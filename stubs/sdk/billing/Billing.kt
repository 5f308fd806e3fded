// Stand-in for the payment channel the pay screen hands an order to (no payment SDK or processor is
// reached here): every order answers unpaid, so nothing is bought and no purchase check is passed.
package billing

object Billing {
    enum class Result { PAID, UNPAID }

    /** Pays [price] for the package [priceId]; always unpaid. */
    fun pay(priceId: String, price: String, source: String): Result = Result.UNPAID
}
