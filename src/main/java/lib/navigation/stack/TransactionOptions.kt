/*
 * Immutable holder for a single flag, made through a reusable Builder; allowStateLoss stays false
 * unless the builder is told otherwise before build().
 */
package lib.navigation.stack

/**
 * Options for a FragmentStackController transaction: whether it may be committed after the
 * activity's state was saved.
 */
class TransactionOptions private constructor(val allowStateLoss: Boolean) {

    class Builder {
        private var allowStateLoss = false

        fun allowStateLoss(allow: Boolean): Builder {
            allowStateLoss = allow
            return this
        }

        /**
         * Each call makes a new instance from the builder's current flag.
         */
        fun build(): TransactionOptions = TransactionOptions(allowStateLoss)
    }

    companion object {
        fun newBuilder(): Builder = Builder()
    }
}
