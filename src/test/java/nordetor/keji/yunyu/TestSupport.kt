package nordetor.keji.yunyu

import nordetor.keji.yunyu.data.db.DatabaseProvider

/**
 * Robolectric starts a fresh WaterTempApp for every test, but the managers are objects that live
 * on: the database instance is closed and dropped after each test, so the next app opens its own.
 */
fun closeDatabase() {
    val field = DatabaseProvider::class.java.getDeclaredField("instance").apply { isAccessible = true }
    (field.get(null) as? AutoCloseable)?.close()
    field.set(null, null)
}

/** Polls [condition] until it holds, for work the app runs on its own background threads. */
fun waitUntil(timeoutMillis: Long = 5_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMillis ms" }
        org.robolectric.shadows.ShadowLooper.idleMainLooper()
        Thread.sleep(20)
    }
}
