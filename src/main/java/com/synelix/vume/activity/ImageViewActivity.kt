/*
 * Shows a full-screen chat image. If a cached file named after the image id already exists,
 * onStart shows it; otherwise it starts LoadAttachedImageTask with this activity as its
 * FileCallback, and onFileSaved then shows the saved file through Glide. onStop cancels any task
 * that is still running, so each start retries the download until the file is cached.
 */
package com.synelix.vume.activity

import android.annotation.SuppressLint
import android.graphics.BitmapFactory
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.ProgressBar
import com.synelix.vume.R
import com.synelix.vume.callbacks.FileCallback
import com.synelix.vume.network.qb.LoadAttachedImageTask
import com.synelix.vume.utils.AppUtils
import com.synelix.vume.utils.FileUtils
import com.synelix.vume.utils.glide.VumeGlideModule
import com.synelix.vume.utils.glide.VumeGlideRequest
import com.synelix.vume.views.TouchImageView
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation
import com.newrelic.agent.android.instrumentation.Instrumented
import java.io.File

@SuppressLint("Registered")
@Instrumented
open class ImageViewActivity : BaseActivity(), FileCallback {

    lateinit var mProgressBar: ProgressBar
    lateinit var mImageView: TouchImageView
    lateinit var mImageId: String
    private var imageTask: LoadAttachedImageTask? = null

    /**
     * Detaches this activity from the task before cancelling it, with the interrupt flag set, so
     * that a stopped screen is not handed the saved file.
     */
    private fun cancelImageTask() {
        if (imageTask != null) {
            imageTask!!.clearListener()
            imageTask!!.cancel(true)
        }
    }

    protected fun prepareImage() {
        // An empty id shows the error drawable and skips sizing.
        if (TextUtils.isEmpty(mImageId)) {
            mImageView.setImageResource(R.drawable.img_error_white)
            return
        }
        val imageSize = AppUtils.getDimension(R.dimen.chat_image_size_full).toInt()
        val imageOptions = BitmapFactory.Options()
        imageOptions.outWidth = AppUtils.dpToPx(imageSize)
        imageOptions.outHeight = AppUtils.dpToPx(imageSize)
    }

    override fun onStart() {
        super.onStart()
        // Uri.encode percent-escapes the id so that it forms a single file name; for example,
        // "a/b" becomes "a%2Fb".
        val imageFile = FileUtils.getChatImageFile(Uri.encode(mImageId))
        if (imageFile.exists()) {
            showImage(imageFile)
        } else {
            // Any earlier task is cancelled first, so only the newest download reports back.
            cancelImageTask()
            imageTask = LoadAttachedImageTask(mImageId, this)
            imageTask?.let { AsyncTaskInstrumentation.execute(it)}
        }
    }

    override fun onStop() {
        cancelImageTask()
        super.onStop()
    }

    private fun showImage(imageFile:File) {
        if (VumeGlideModule.isContextAlive(this)) {
            val glideRequest = AppUtils.getGlideRequests(this).asDrawable().load(imageFile) as VumeGlideRequest
            // The error drawable doubles as the placeholder that shows while Glide loads the file.
            glideRequest.placeholder(R.drawable.img_error_white).into(mImageView)
        }
        // The progress bar is hidden even when the context check fails and nothing is loaded.
        mProgressBar.visibility = View.GONE
    }

    override fun onFileSaved(fileId: String, file: File) {
        showImage(file)
    }

}
