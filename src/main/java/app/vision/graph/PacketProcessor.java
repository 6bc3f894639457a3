/*
 * Turns the packet list for one request into a typed result, throwing ProcessingException when it
 * cannot.
 */
package app.vision.graph;

import androidx.annotation.RecentlyNonNull;

import app.common.ProcessingException;

import com.google.android.gms.internal.mlkit_vision_mediapipe.zzfn;

import java.util.List;

public interface PacketProcessor<ResultT> {
    @RecentlyNonNull
    ResultT process(@RecentlyNonNull List<zzfn> packets) throws ProcessingException;
}
