/*
 * Captures microphone audio as 16-bit mono PCM at 16000 Hz and streams it to one callback as
 * Base64 strings. startRecordWithPCM checks the permission, builds an AudioRecord, sets
 * isRecording and launches an IO coroutine. That coroutine reads 1024-sample chunks, packs them
 * little-endian and calls pcmCallback on the main thread. stopRecordWithPCM clears the flag,
 * cancels the job, stops and releases the recorder and drops the callback. Reads and the release
 * both lock the Hybrid monitor, so the recorder is never released during a read.
 */
package uts.sdk.modules.tswLuyinUts

import android.Manifest
import android.content.pm.PackageManager
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.util.Base64
import android.util.Log
import androidx.core.app.ActivityCompat
import io.dcloud.uts.UTSAndroid
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object Hybrid {
    
    private const val TAG = "TswLuyinUts"
    
    // 麦克风相关
    internal var audioRecord: AudioRecord? = null
    /**
     * Volatile because the caller's thread writes it and the IO reader checks it on every loop
     * pass; once it is false, the loop ends.
     */
    @Volatile internal var isRecording = false
    /**
     * Read on the main thread just before each delivery, so chunks still queued after stop clears
     * it are dropped.
     */
    internal var pcmCallback: ((String) -> Unit)? = null
    private var recordingJob: Job? = null
    
    // 音频参数
    private const val SAMPLE_RATE = 16000
    private const val CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO
    private const val AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT
    /**
     * The recorder gets twice the platform minimum. For example, a 1280-byte minimum gives 2560
     * bytes, which leaves more room between reads.
     */
    private const val BUFFER_SIZE_FACTOR = 2
    
    fun sayHi(): String {
        return "Hello, tsw-luyin-uts, I'm from Native!"
    }
    
    
    /**
     * 开始录音并实时输出PCM数据
     * @param callback 接收PCM数据的回调函数，参数为Base64编码的PCM数据
     */
    fun startRecordWithPCM(callback: (String) -> Unit) {
        // A second start while recording is ignored, and the first callback stays active.
        if (isRecording) {
            Log.w(TAG, "录音已在进行中")
            return
        }
        
        val context = UTSAndroid.getAppContext()
        if (context == null) {
            Log.e(TAG, "无法获取应用上下文")
            return
        }
        
        // 检查录音权限
        if (ActivityCompat.checkSelfPermission(
            context,
            Manifest.permission.RECORD_AUDIO
        ) != PackageManager.PERMISSION_GRANTED) {
            Log.e(TAG, "录音权限未授权")
            return
        }
        
        pcmCallback = callback
        
        try {
            // 计算缓冲区大小
            val minBufferSize = AudioRecord.getMinBufferSize(
                SAMPLE_RATE,
                CHANNEL_CONFIG,
                AUDIO_FORMAT
            )
            val bufferSize = minBufferSize * BUFFER_SIZE_FACTOR
            
            // 创建AudioRecord实例
            audioRecord = AudioRecord(
                MediaRecorder.AudioSource.MIC,
                SAMPLE_RATE,
                CHANNEL_CONFIG,
                AUDIO_FORMAT,
                bufferSize
            )
            
            // 检查录音状态
            if (audioRecord?.state != AudioRecord.STATE_INITIALIZED) {
                Log.e(TAG, "AudioRecord初始化失败")
                audioRecord?.release()
                return
            }
            
            // 开始录音
            audioRecord?.startRecording()
            // Set only after startRecording succeeds, so the reader's first loop check sees true.
            isRecording = true
            
            Log.i(TAG, "录音开始，格式：16-bit PCM, 16000Hz, 单声道")
            
            // 在协程中持续读取PCM数据
            recordingJob = CoroutineScope(Dispatchers.IO).launch {
                // 1024 samples is 64 ms of audio at 16000 Hz, and 2048 bytes once packed.
                val buffer = ShortArray(1024)
                
                while (isRecording && audioRecord != null) {
                    // read returns a negative code on error, which ends the reader. Null maps to 0,
                    // which is skipped, and the loop retries. Stop holds the same lock while it
                    // releases the recorder.
                    val readSize = synchronized(Hybrid) { audioRecord?.read(buffer, 0, buffer.size) } ?: 0
                    if (readSize < 0) break
                    
                    if (readSize > 0) {
                        // 将short数组转换为byte数组
                        val byteBuffer = ByteBuffer.allocate(readSize * 2)
                            .order(ByteOrder.LITTLE_ENDIAN)
                        
                        for (i in 0 until readSize) {
                            byteBuffer.putShort(buffer[i])
                        }
                        
                        // Base64编码并回调
                        val base64PCM = Base64.encodeToString(
                            byteBuffer.array(),
                            Base64.NO_WRAP
                        )
                        
                        // The reader suspends until the callback returns, so a slow callback
                        // delays the next read.
                        withContext(Dispatchers.Main) {
                            pcmCallback?.invoke(base64PCM)
                        }
                    }
                }
            }
            
        } catch (e: Exception) {
            Log.e(TAG, "录音启动失败: ${e.message}", e)
            stopRecordWithPCM()
        }
    }
    
    /**
     * 停止录音
     */
    @Synchronized
    fun stopRecordWithPCM() {
        if (!isRecording) {
            Log.w(TAG, "录音未在进行中")
            return
        }
        
        // Cleared first so the reader leaves at its next check, even before cancellation takes
        // effect.
        isRecording = false
        
        try {
            // 取消协程
            recordingJob?.cancel()
            recordingJob = null
            
            // 停止录音
            audioRecord?.apply {
                // stop is only valid on an initialized recorder, but release runs in every case.
                if (state == AudioRecord.STATE_INITIALIZED) {
                    stop()
                }
                release()
            }
            
            // Once this is null, the reader's locked read yields 0 and its loop condition fails.
            audioRecord = null
            pcmCallback = null
            
            Log.i(TAG, "录音已停止")
            
        } catch (e: Exception) {
            Log.e(TAG, "停止录音失败: ${e.message}", e)
        }
    }
}
