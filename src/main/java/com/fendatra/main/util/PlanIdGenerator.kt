/*
 * Makes plan oids as RT_MODE. plus a random UUID; read planId once and keep the value.
 */
package com.fendatra.main.util

import java.util.UUID

/**
 * Oid for a new plan (RT_MODE resource), new on each read.
 */
object PlanIdGenerator {
    val planId: String
        get() = "RT_MODE." + UUID.randomUUID().toString()
}
