/*
 * Shows a full-screen picker of currency packages in a two-column grid, with a countdown to local
 * midnight and a daily buyer count. Packages load asynchronously from CoinRepository. A price tap
 * marks that package selected and reports it through clickPackage, while a card tap only reports
 * selectPackage. The count is generated on the device and stored in SharedPreferences. It is
 * seeded once per calendar day, raised for each hour that has passed, and capped at
 * MAX_PEOPLE_NUM. Two CountDownTimers drive the countdown text and the hourly refresh, and dismiss
 * cancels both before notifying the listener.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.w452704340b334e029280e38042cab185.R
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.FontManager
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.LogUtil
import com.melrano.count.w452704340b334e029280e38042cab185.data.repository.CoinRepository
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.VipNewActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.adapter.CurrencyPackageBean
import com.melrano.count.w452704340b334e029280e38042cab185.ui.adapter.PurchaseCurrencyAdapter
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class PurchaseCurrencyDialog(context: Context) : Dialog(context, R.style.FullScreenDialog) {

    interface TipListener {
        fun close()
        fun selectPackage(dataBean: CurrencyPackageBean?)
        fun clickPackage(dataBean: CurrencyPackageBean?)
    }

    var tipListener: TipListener? = null

    /**
     * The property setter already compiles to setTipListener on the JVM, so this method needs a
     * different JVM name to avoid a clashing signature.
     */
    @JvmName("setTipListenerOf")
    fun setTipListener(listener: TipListener) {
        tipListener = listener
    }

    private var purchaseCurrencyAdapter: PurchaseCurrencyAdapter? = null
    /**
     * Both timers restart themselves from onFinish, so only dismiss stops them.
     */
    private var countdownTimer: CountDownTimer? = null
    private var peopleNumTimer: CountDownTimer? = null

    private var back: ImageView? = null
    private var close: ImageView? = null
    private var recyclerView: RecyclerView? = null
    private var goVip: RelativeLayout? = null
    private val TAG = "PurchaseCurrencyDialog"

    /**
     * The preferences file outlives the dialog, so the count carries over between openings on the
     * same day.
     */
    private val peopleNumPrefs: SharedPreferences by lazy {
        context.getSharedPreferences("currency_people_num", Context.MODE_PRIVATE)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_purchase_currency)

        FontManager.applyFontByTag(window?.decorView)
        back = findViewById(R.id.back)
        close = findViewById(R.id.close)
        recyclerView = findViewById(R.id.recyclerView)
        goVip = findViewById(R.id.goVip)
        init()
    }

    /**
     * These steps look up views by id, so they must run after setContentView.
     */
    private fun init() {
        initPackageList()
        startDayCountdown()
        initPeopleNum()
        close?.setOnClickListener { dismiss() }
        back?.setOnClickListener { dismiss() }
    }

    private fun initPackageList() {
        purchaseCurrencyAdapter = PurchaseCurrencyAdapter()

        recyclerView?.layoutManager = GridLayoutManager(context, 2)
        recyclerView?.adapter = purchaseCurrencyAdapter

        // The coroutine is not tied to the dialog, so it can finish after dismissal. A failure is
        // only logged, and the grid keeps whatever data it had.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val packages = CoinRepository().packages()
                purchaseCurrencyAdapter?.setData(packages.map { CurrencyPackageBean.from(it) }.toMutableList())
            } catch (e: Exception) {
                LogUtil.e(TAG, "coin packages error", e)
            }
        }

        // Opening the VIP screen also dismisses the dialog, which fires the close callback.
        goVip?.setOnClickListener {
            val intent = Intent(context, VipNewActivity::class.java)
            context.startActivity(intent)
            dismiss()
        }

        purchaseCurrencyAdapter?.setOnItemClickListener(object : PurchaseCurrencyAdapter.OnItemClickListener {
            override fun onItemClick(v: View, position: Int, dataBean: CurrencyPackageBean) {
                tipListener?.selectPackage(dataBean)
            }
        })

        purchaseCurrencyAdapter?.setOnPriceClickListener(object : PurchaseCurrencyAdapter.OnPriceClickListener {
            override fun onPriceClick(v: View, position: Int, dataBean: CurrencyPackageBean) {
                // The adapter's selection changes before the listener is told about the tap.
                purchaseCurrencyAdapter?.setSelectedIndex(position)
                tipListener?.clickPackage(dataBean)
            }
        })
    }

    /**
     * The date key uses the device's local time. On the first call of a new day, the count is
     * reseeded to 2000..2200 with hour 0, and refreshPeopleNum then catches up to the current
     * hour. For example, a first opening at 03:15 adds three increases to the seed.
     */
    private fun initPeopleNum() {
        val today = SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(Date())
        val savedDate = peopleNumPrefs.getString(KEY_PEOPLE_DATE, null)
        if (today != savedDate) {
            // 每日 0 点：固定随机 2000~2200 作为初始人数
            peopleNumPrefs.edit()
                .putString(KEY_PEOPLE_DATE, today)
                .putInt(KEY_PEOPLE_NUM, 2000 + Random.nextInt(201)) // 2000..2200
                .putInt(KEY_PEOPLE_HOUR, 0)
                .apply()
        }
        refreshPeopleNum()
        updatePeopleNumText()
        startPeopleNumTimer()
    }

    // 根据当前整点补齐人数递增
    private fun refreshPeopleNum() {
        // HOUR_OF_DAY ranges from 0 to 23.
        val currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        var lastHour = peopleNumPrefs.getInt(KEY_PEOPLE_HOUR, 0)
        var num = peopleNumPrefs.getInt(KEY_PEOPLE_NUM, 0)

        if (num >= MAX_PEOPLE_NUM) {
            // 已达上限，直接更新小时记录
            peopleNumPrefs.edit().putInt(KEY_PEOPLE_HOUR, currentHour).apply()
            return
        }

        // 跨越了几个整点就补齐几次递增
        while (lastHour < currentHour && num < MAX_PEOPLE_NUM) {
            lastHour++
            // 每小时涨幅：固定 +500，再随机浮动 0~300，取平均约 +650
            val increase = 500 + Random.nextInt(301) // 500..800
            num += increase
            // 累加量保证：今天最初随机人数，在到达当前整点时不能超过最大值
            num = minOf(num, MAX_PEOPLE_NUM)
        }
        peopleNumPrefs.edit()
            .putInt(KEY_PEOPLE_NUM, num)
            .putInt(KEY_PEOPLE_HOUR, lastHour)
            .apply()
    }

    private fun updatePeopleNumText() {
        val num = peopleNumPrefs.getInt(KEY_PEOPLE_NUM, 0)
        // At the cap, the text shows "9999+" instead of the number.
        findViewById<TextView>(R.id.peopleNum)?.text = if (num >= MAX_PEOPLE_NUM) "抢购人数：9999+" else "抢购人数：$num"
    }

    /**
     * Counts down to the next whole hour and then refreshes. For example, at 13:42:10 the timer
     * fires at 14:00:00, about 17m50s later. At midnight the refresh finds current hour 0 below
     * the stored hour and changes nothing; the reseed happens only in initPeopleNum.
     */
    private fun startPeopleNumTimer() {
        peopleNumTimer?.cancel()
        // 计算到下一个整点的毫秒数
        val nextHour = Calendar.getInstance().apply {
            add(Calendar.HOUR_OF_DAY, 1)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        val delay = nextHour.timeInMillis - System.currentTimeMillis()
        // The tick interval equals the duration, so only onFinish does any work.
        peopleNumTimer = object : CountDownTimer(delay, delay) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                refreshPeopleNum()
                updatePeopleNumText()
                startPeopleNumTimer() // 重启，循环到下一个整点
            }
        }.start()
    }

    /**
     * Setting hour 24 on a lenient Calendar rolls over to 00:00 of the next day. The timer ticks
     * every second and redraws the remaining time.
     */
    private fun startDayCountdown() {
        countdownTimer?.cancel()
        // 计算到今天 24:00:00 的毫秒数
        val endTime = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 24)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        val remainMs = endTime.timeInMillis - System.currentTimeMillis()

        countdownTimer = object : CountDownTimer(remainMs, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                findViewById<TextView>(R.id.countdownTime)?.text =
                    "限时倒计时：${formatRemainTime(millisUntilFinished)}"
            }

            // Restarting here aims the next countdown at the following midnight.
            override fun onFinish() {
                // 一天结束后重新开始计时
                startDayCountdown()
            }
        }.start()
    }

    /**
     * Splits milliseconds into hours, minutes and seconds, so 3,725,400 ms becomes 3725 s, shown
     * as 01：02：05 with full-width colons.
     */
    private fun formatRemainTime(ms: Long): String {
        val totalSeconds = ms / 1000
        val hours = totalSeconds / 3600
        val minutes = (totalSeconds % 3600) / 60
        val seconds = totalSeconds % 60
        return String.format("%02d：%02d：%02d", hours, minutes, seconds)
    }

    /**
     * Returns null before onCreate or when the adapter reports no selection.
     */
    fun getSelectedPackage(): CurrencyPackageBean? = purchaseCurrencyAdapter?.selected

    /**
     * The timers are canceled first so that no tick updates views after the dialog closes.
     */
    override fun dismiss() {
        countdownTimer?.cancel()
        countdownTimer = null
        peopleNumTimer?.cancel()
        peopleNumTimer = null
        super.dismiss()
        tipListener?.close()
    }

    companion object {
        private const val KEY_PEOPLE_DATE = "people_date"
        private const val KEY_PEOPLE_NUM = "people_num"
        private const val KEY_PEOPLE_HOUR = "people_hour"
        /**
         * Caps the generated count and switches the label to "9999+".
         */
        private const val MAX_PEOPLE_NUM = 9999
    }
}
