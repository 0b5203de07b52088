package com.norrilin.acuantcommon.model

/**
 * The service's base address; requests go to paths under it, such as "/liveness".
 */
class Endpoints(val plEndpoint: String)
