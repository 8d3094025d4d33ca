package app.audio.codec;

/**
 * Zgłaszany, gdy ramka ma niepoprawną długość lub znacznik w nagłówku
 */
public final class DecodeException extends Exception
{
}
