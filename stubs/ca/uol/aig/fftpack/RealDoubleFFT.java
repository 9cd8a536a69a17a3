// Stand-in for the fftpack port ca.uol.aig.fftpack (not served by a registry): the forward real
// transform, handed on to JTransforms.
package ca.uol.aig.fftpack;

import org.jtransforms.fft.DoubleFFT_1D;

public class RealDoubleFFT {
	private final DoubleFFT_1D fft;

	public RealDoubleFFT(int n) {
		fft = new DoubleFFT_1D(n);
	}

	/** Forward transform of x in place. */
	public void ft(double[] x) {
		// Output order follows JTransforms realForward, not fftpack's layout.
		fft.realForward(x);
	}
}
