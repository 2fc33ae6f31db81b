package collections

object Lists {
    @JvmStatic
    fun listOf(items: Array<String>): List<String> = kotlin.collections.listOf(*items)
}
