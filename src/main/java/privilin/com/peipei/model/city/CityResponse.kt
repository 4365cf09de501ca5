package privilin.com.peipei.model.city

// Cities grouped by the initial letter of their pinyin
data class CityResponse(
        val A: List<City>,
        val B: List<City>,
        val C: List<City>,
        val D: List<City>,
        val E: List<City>,
        val F: List<City>,
        val G: List<City>,
        val H: List<City>,
        val J: List<City>,
        val K: List<City>,
        val L: List<City>,
        val M: List<City>,
        val N: List<City>,
        val P: List<City>,
        val Q: List<City>,
        val R: List<City>,
        val S: List<City>,
        val T: List<City>,
        val W: List<City>,
        val X: List<City>,
        val Y: List<City>,
        val Z: List<City>
)
