package callback

import message.Message

/** Hears a server response. */
abstract class ResponseCallback {
    abstract fun onSuccess(response: Message)

    abstract fun onFailure(response: Message)
}
