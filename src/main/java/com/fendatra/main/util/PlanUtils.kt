/*
 * Renders a small preview of a wall layout, a grid of labelled cells plus one box per signal
 * window, and returns it as a Base64 JPEG string. savePlanAsBitMap computes scale factors and cell
 * sizes from the wall size and counts, then queues the drawing on a single-thread executor. On
 * that thread, drawGrid and drawSign paint a 400x240 canvas, which is shrunk and then encoded by
 * bitmapToBase64. Paints, scale factors and cell sizes are fields shared by the caller's thread
 * and the executor.
 */
package com.fendatra.main.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.text.TextPaint
import android.text.TextUtils
import android.util.Base64
import android.view.View
import com.fendatra.main.R
import com.fendatra.main.home.NewDragScaleView
import java.io.ByteArrayOutputStream
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * An instance can be reused; each call is queued behind earlier ones on the same executor.
 */
class PlanUtils {

    /**
     * 画笔属性
     * **/
    private lateinit var textPaint: Paint
    private lateinit var linePaint: Paint
    private lateinit var botBgPaint: Paint
    private lateinit var topBgPaint: Paint
    private var strokeWidth: Float = 1.0f


    /**
     * Canvas pixels per wall unit; wallwidth 1920 gives 400/1920 ≈ 0.208, so a window at left 960
     * is drawn at x 200.
     */
    var scaleW: Double = 0.0
    var scaleH: Double = 0.0
    /**
     * One grid cell on the canvas: the width is split by rowsCount and the height by colsCount.
     */
    private var spaceItemW: Double = 0.0
    private var spaceItemH: Double = 0.0


    private var bitWidth = 400

    private var bitHeight = 240


    /**
     * Scratch coordinates reused by drawGrid for each cell and line.
     */
    private var fromX = 0f
    private var fromY = 0f

    private var toX = 0f
    private var toY = 0f


    /**
     * typeBitmap is decoded again in every task; reqiredBitmap holds the shrunk result that
     * bitmapToBase64 reads.
     */
    lateinit var typeBitmap: Bitmap
    lateinit var reqiredBitmap: Bitmap

    /**
     * Created lazily and recreated after shutdown, so tasks run one at a time in submission order.
     */
    private var singleThreadPool: ExecutorService? = null

    /**
     * Called on the executor thread with the finished image as Base64 JPEG text.
     */
    interface BitmapCreatorListener{
        fun onBitmapCreated(bitString:String)
    }


    fun savePlanAsBitMap(context: Context,
                         wallwidth: Int,
                         wallheight: Int,
                         rowsCount: Int,
                         colsCount: Int,
                         signViews: Sequence<View>,
                         listener:BitmapCreatorListener){

        // Zero counts return before any division or task, so the listener is never called.
        if (rowsCount ==0 || colsCount ==0) return

        scaleW = bitWidth.toDouble() / wallwidth
        scaleH = bitHeight.toDouble() / wallheight

        spaceItemW = bitWidth.toDouble() / rowsCount
        spaceItemH = bitHeight.toDouble() / colsCount

        // Paints are built together with the executor, so they exist before the first task can use
        // them.
        if (singleThreadPool==null || singleThreadPool!!.isShutdown){
            initPaint()
            singleThreadPool = Executors.newSingleThreadExecutor()
        }

        singleThreadPool!!.submit{
            val bitmap = Bitmap.createBitmap(bitWidth, bitHeight, Bitmap.Config.ARGB_8888)
            val innerCanvas = Canvas(bitmap)
            typeBitmap = BitmapFactory.decodeResource(context.resources, R.drawable.hdmi_plan)
            innerCanvas.drawColor(Color.parseColor("#333333"))
            // Negative counts end the task after the background fill, without calling the
            // listener.
            if (rowsCount <0 || colsCount <0) return@submit
            drawGrid(innerCanvas, rowsCount,colsCount)

            drawSign(innerCanvas,signViews)


            val matrix = Matrix()
            // The 0.25 scale turns the 400x240 drawing into a 100x60 bitmap, filtered.
            matrix.postScale(0.25f,0.25f)

            reqiredBitmap = Bitmap.createBitmap(bitmap, 0, 0, 400,240,matrix,true)

            listener.onBitmapCreated(bitmapToBase64())
            bitmap.recycle()
        }


    }
    /**
     * Encodes reqiredBitmap as JPEG at quality 100; NO_WRAP keeps the Base64 text free of line
     * breaks.
     */
    private fun bitmapToBase64(): String {
        val baos = ByteArrayOutputStream()
        reqiredBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        baos.flush()
        baos.close()
        val bitmapBytes = baos.toByteArray()
        return Base64.encodeToString(bitmapBytes, Base64.NO_WRAP)
    }

    /**
     * For each view, the window rectangle is scaled and filled with the top colour. The part below
     * a header band is then refilled with the bottom colour, leaving the band for an icon and the
     * name. Every element must be a NewDragScaleView with non-null rectangle fields, or the cast
     * or !! throws.
     */
    private fun drawSign(canvas: Canvas, signViews: Sequence<View>) {
        textPaint.textAlign = Paint.Align.LEFT

        signViews.forEach { it ->
            val view = it as NewDragScaleView
            val window = view.windowBean
            val wndData = window.wndrect!!
            val scaleDrawW = scaleW
            val scaleDrawH = scaleH
            val scaleDrawLeftD = wndData.left!! * scaleDrawW
            val scaleDrawTopD = wndData.top!! * scaleDrawH
            val scaleDrawWidthD = wndData.width!! * scaleDrawW
            val scaleDrawHeightD = wndData.height!! * scaleDrawH
            val scaleDrawLeft = scaleDrawLeftD.toInt()
            val scaleDrawTop = scaleDrawTopD.toInt()
            val scaleDrawRight = (scaleDrawLeftD + scaleDrawWidthD).toInt()
            val scaleDrawBottom = (scaleDrawTopD + scaleDrawHeightD).toInt()

            val rect = Rect(scaleDrawLeft, scaleDrawTop, scaleDrawRight, scaleDrawBottom)
            // The band is a third of the box height, capped at 24 px: a 120 px box gets 24 and a
            // 30 px box gets 10.
            var topHeight = scaleDrawHeightD/3
            if (topHeight > 24.0) topHeight = 24.0

            val bmRect = Rect(scaleDrawLeft, (scaleDrawTopD + topHeight).toInt(),
                scaleDrawRight, scaleDrawBottom)
            canvas.drawRect(rect, topBgPaint)
            canvas.drawRect(bmRect, botBgPaint)

            // The icon is a square as tall as the band, placed at the box's top-left.
            val bmWidth = topHeight.toInt()
            val sRect = Rect(0, 0, bmWidth, bmWidth)
            val dRect =
                Rect(scaleDrawLeft, scaleDrawTop, (scaleDrawLeftD + bmWidth).toInt(), (scaleDrawTopD + bmWidth).toInt())
            val bitMBmp = Bitmap.createScaledBitmap(typeBitmap, bmWidth, bmWidth, true)
            canvas.drawBitmap(bitMBmp, sRect, dRect, Paint())

            // The text is 3/4 of the band height. Since ascent is negative, subtracting
            // ascent+descent centres the glyphs in the band, and the text starts just right of the
            // icon.
            textPaint.textSize = (topHeight*3/4).toFloat()
            val textDY = scaleDrawTopD + (topHeight - (textPaint.ascent() + textPaint.descent())) / 2
            val typeName = wrapText(view.mSignName, scaleDrawWidthD)
            canvas.drawText(typeName, (scaleDrawLeftD+topHeight).toFloat(), textDY.toFloat(), textPaint)
        }
    }

    /**
     * Uses breakText to count the characters that fit in the width. If more than 3 fit, only that
     * prefix is kept; otherwise the name is returned whole. For example, if 5 characters of 8 fit,
     * the first 5 are returned, but if only 2 fit, all 8 stay.
     */
    private fun wrapText(typeName: String, scaleDrawWidthD: Double): String {
        var str = typeName
        if (!TextUtils.isEmpty(typeName)){
            val measureText = textPaint.measureText(typeName)
            if (measureText> scaleDrawWidthD){
                val index = textPaint.breakText(typeName, 0, typeName.length, true, scaleDrawWidthD.toFloat(), null)
                if (index>3){
                    str = typeName.substring(0, index)
                }

            }
        }
        return str
    }


    /**
     * Centres an "i-j" label in each cell at 12 px, then draws interior lines only, so there is no
     * outer border. For example, rowsCount 4 gives 100 px cells and vertical lines at x 100, 200
     * and 300.
     */
    private fun drawGrid(canvas: Canvas,rowsCount:Int, colsCount:Int) {
        textPaint.textSize = 12f
        textPaint.textAlign = Paint.Align.CENTER
        for (j in 0 until colsCount) {
            for (i in 0 until rowsCount) {
                fromX = (i * spaceItemW).toFloat()
                fromY = (j * spaceItemH).toFloat()
                val text = "$i-$j"
                val textDX = fromX + spaceItemW / 2
                val textDY = fromY + (spaceItemH - (textPaint.ascent() + textPaint.descent())) / 2
                canvas.drawText(text, textDX.toFloat(), textDY.toFloat(), textPaint)
            }
        }

        for (j in 1 until colsCount) {
            fromY = (j * spaceItemH).toFloat()
            canvas.drawLine(0f, fromY, bitWidth.toFloat(), fromY, linePaint)
        }

        for (i in 1 until rowsCount) {
            fromX = (i * spaceItemW).toFloat()
            canvas.drawLine(fromX, 0f, fromX, bitHeight.toFloat(), linePaint)
        }
    }



    private fun initPaint() {
        textPaint = TextPaint()
        textPaint.isAntiAlias = true
        textPaint.color = Color.WHITE

        linePaint = Paint()
        linePaint.isAntiAlias = true
        linePaint.color = Color.parseColor("#666666")
        linePaint.strokeWidth = strokeWidth

        topBgPaint = Paint()
        topBgPaint.isAntiAlias = true
        topBgPaint.color = Color.parseColor("#999999")

        botBgPaint = Paint()
        botBgPaint.isAntiAlias = true
        botBgPaint.color = Color.parseColor("#FF9100")
    }
}
