/*
 * Holds mutable decoder state between frames: a 280-sample history, a previous value, offset and
 * index counters, an 8-value previous frame, two 8-entry spectra, the last lag, a frame size, a
 * 9-entry filter memory and a seed. The array sizes match SirenDecoder's own history, spectra and
 * synthesis memory. The getters and setters pass array references through directly, so callers and
 * this object share the same arrays.
 */
package app.audio.codec;

public final class DecoderState
{

    private short history[];
    private short prevValue;
    private int offset;
    private int index;
    private short prevFrame[];
    private short spectra[][];
    private short lastLag;
    private short frameSize;
    private short filterMemory[];
    private short seedValue;

    public DecoderState()
    {
        // The valid range for sampleAt and setSample is the length of this array, which is 280
        // until setHistory replaces it.
        history = new short[280];
        prevValue = 0;
        offset = 0;
        index = 0;
        prevFrame = new short[8];
        spectra = new short[2][8];
        lastLag = 0;
        frameSize = 40;
        filterMemory = new short[9];
        seedValue = 0;
    }

    public final short sampleAt(int i)
    {
        return history[i];
    }

    public final void setSample(int i, short s)
    {
        history[i] = s;
    }

    public final void setPrevValue(short s)
    {
        prevValue = s;
    }

    public final void setHistory(short samples[])
    {
        // The caller's array is stored without copying, so later writes through either reference
        // are visible to both.
        history = samples;
    }

    public final short[] getHistory()
    {
        return history;
    }

    public final short getPrevValue()
    {
        return prevValue;
    }

    public final void setOffset(int i)
    {
        offset = i;
    }

    public final void setLastLag(short s)
    {
        lastLag = s;
    }

    public final void setPrevFrame(short frame[])
    {
        prevFrame = frame;
    }

    public final int getOffset()
    {
        return offset;
    }

    public final void setIndex(int i)
    {
        index = i;
    }

    public final int getIndex()
    {
        return index;
    }

    public final short[] getSpectrum(int i)
    {
        // Only 0 and 1 are valid indexes here, because spectra has two rows.
        return spectra[i];
    }

    public final short[] getPrevFrame()
    {
        return prevFrame;
    }

    public final short getLastLag()
    {
        return lastLag;
    }

    @Override
    public final String toString()
    {
        String s = new String("");
        s = new String("");
        // Only frameSize is reported, so a new instance prints "40".
        s = String.valueOf(frameSize);
        return s;
    }

}
