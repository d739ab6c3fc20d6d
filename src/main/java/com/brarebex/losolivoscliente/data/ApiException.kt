package com.brarebex.losolivoscliente.data

/** A non-2xx answer of the backend: its status and the text it gives the user. */
class ApiException(val status: Int, message: String) : Exception(message)
