package app.audio.codec;

import app.audio.pcm.SampleWriter;

/**
 * Klasa SirenDecoder
 * 
 * Dekoduje 33-bajtowe ramki (znacznik 13 w górnym półbajcie pierwszego bajtu)
 * do 160 próbek 16-bitowych.
 * 
 * OPIS ALGORYTMU:
 * 1. Rozpakowanie parametrów ramki (8 indeksów współczynników filtra, 4 podramki)
 * 2. Denormalizacja impulsów i rozmieszczenie ich w siatce
 * 3. Predykcja długoterminowa (opóźnienie 40-120)
 * 4. Interpolacja współczynników między ramkami i synteza filtrem
 * 5. Rekurencyjny filtr wyjściowy i zaokrąglenie do wielokrotności 8
 */
public final class SirenDecoder {

    /**
     * Mnożniki mantysy przy denormalizacji impulsów (8 poziomów)
     */
    private static final int[] stepSizes = {
        18431, 20479, 22527, 24575, 26623, 28671, 30719, 32767
    };

    /**
     * Współczynniki wzmocnienia predykcji długoterminowej (4 poziomy)
     */
    private static final int[] rateTable = {
        3277, 11469, 21299, 32767
    };

    // Wewnętrzne bufory dekodera - zachowywane między ramkami
    private int[] history;                    // Historia 280 próbek; 120-159 to bieżąca podramka
    private int[] spareBuffer;                // Bufor 8 wartości, nieużywany przez dekoder
    private int[][] spectra;                  // Dwa zestawy po 8 współczynników (bieżący + poprzedni)
    private int[] synthMemory;                // Pamięć filtra syntezy
    private int activeSlot;                   // Przełącza między spectra[0] i spectra[1]
    private int pitchLag;                     // Ostatnie poprawne opóźnienie (40-120)
    private int lpState;                      // Stan rekurencyjnego filtra wyjściowego

    // Bufory tymczasowe dekodowania
    private int[] frameParams;                // 8 indeksów współczynników filtra z nagłówka ramki
    private int[] lags;                       // Opóźnienia dla 4 podramek (7 bitów)
    private int[] gainIndexes;                // Pozycja siatki impulsów dla 4 podramek (0-3)
    private int[] signIndexes;                // Indeksy do rateTable dla 4 podramek (0-3)
    private int[] shifts;                     // Zakodowana skala impulsów (6 bitów) dla 4 podramek
    private int[] pulseIndexes;               // 52 indeksy impulsów (13 na podramkę × 4)
    private int[] excitation;                 // 40-próbkowy wektor pobudzenia podramki
    private int[] residual;                   // 160 próbek pobudzenia całej ramki
    private int[] pulseVector;                // 13 zdenormalizowanych impulsów
    private int[] exponentPair;               // Wykładnik i mantysa skali

    // Bufory syntezy
    private int[] mixBuffer;                  // Interpolowane współczynniki filtra (8)
    private byte[] frameBuffer;               // 33-bajtowa kopia ramki wejściowej
    private int[] outputSamples;              // 160 próbek wyjściowych

    /**
     * Konstruktor - inicjalizuje bufory
     */
    public SirenDecoder() {
        history = new int[280];              // Historia 280 próbek
        spareBuffer = new int[8];
        spectra = new int[2][8];             // 2 zestawy po 8 współczynników
        synthMemory = new int[9];            // Pamięć filtra syntezy
        frameParams = new int[8];            // Parametry nagłówka
        lags = new int[4];                   // Opóźnienia dla 4 podramek
        gainIndexes = new int[4];            // Pozycje siatki dla 4 podramek
        signIndexes = new int[4];            // Indeksy rateTable dla 4 podramek
        shifts = new int[4];                 // Skale dla 4 podramek
        pulseIndexes = new int[52];          // 52 indeksy impulsów z ramki
        excitation = new int[40];            // 40-próbkowe pobudzenie
        residual = new int[160];             // 160-próbkowe pobudzenie ramki
        pulseVector = new int[13];           // Zdenormalizowane impulsy
        exponentPair = new int[2];           // Para wykładnik/mantysa
        mixBuffer = new int[8];              // Interpolowane współczynniki
        outputSamples = new int[160];        // Bufor wyjściowy
    }

    /**
     * Ogranicz wartość int do zakresu short (-32768 do 32767)
     * Zapobiega przepełnieniu
     */
    private static final int saturate(int x) {
        if (x < -32768) x = -32768;
        else if (x > 32767) x = 32767;
        return x;
    }

    /**
     * Przesuń liczbę w lewo lub w prawo
     * 
     * @param n - liczba
     * @param shift - liczba bitów przesunięcia (ujemna = w lewo, dodatnia = w prawo)
     * @return wynik przesunięcia
     */
    private static final int shiftRound(int n, int shift) {
        // Shifts of 16 or more leave only the sign (-1 or 0); shifts of -16 or less give 0. Right
        // shifts truncate toward negative infinity: shiftRound(-5, 1) is -3.
        if (shift >= 16)  n = (n < 0) ? -1 : 0;
        else if (shift > -16) n = (shift < 0) ? n << -shift : n >> shift;
        else n = 0;
        return n;
    }

    /**
     * Odcinkowo-liniowa konwersja 8 współczynników (w miejscu), z nasyceniem
     */
    private static final void convertLsf(int[] lsf) {
        // Continuous at the joints: below 11059 doubles (11058 → 22116), below 20070 adds 11059
        // (20069 → 31128), else a quarter plus 26112 (20070 → 31129), capped at 32767. Negatives
        // use the mirrored curve.
        int val;
        for(int i = 0; i < 8; i++) {
            if(lsf[i] < 0) {
                val = -lsf[i];
                // Only Integer.MIN_VALUE is still negative after negation; it gets the largest
                // magnitude.
                if(val < 0) {
                    val = 32767;
                }
                if(val < 11059) {
                    val <<= 1;
                }
                else if(val < 20070) {
                    val += 11059;
                }
                else {
                    val >>= 2;
                    val = saturate(val + 26112);
                }
                val = -val;
            }
            else {
                val = lsf[i];
                if(val < 11059) {
                    val <<= 1;
                }
                else if(val < 20070) {
                    val += 11059;
                }
                else {
                    val >>= 2;
                    val = saturate(val + 26112);
                }
            }
            lsf[i] = val;
        }

    }

    /**
     * Syntezuj sygnał filtrem z 8 współczynnikami
     * 
     * Wejście i wyjście zaczynają się od tego samego offsetu;
     * stan filtra jest zachowywany w synthMemory.
     */
    private final void synthesize(int[] lcoef, int count, int[] input, int[] output, int outOffset) {
        // A count of 0 or less writes nothing. Input is read at the output index, keeping residual
        // and outputSamples aligned.
        int inOffset = outOffset;
        do {
            if(count <= 0) {
                break;
            }
            int w = input[inOffset++];
            // Descending order lets each stage read synthMemory[i - 1] from the previous sample
            // before stage i - 1 overwrites it.
            for(int i = 8; i > 0; i--) {
                int coef = lcoef[i - 1];
                w = saturate(w - mulQ15(synthMemory[i - 1], coef));
                int j = mulQ15(w, coef);
                synthMemory[i] = saturate(j + synthMemory[i - 1]);
            }

            synthMemory[0] = w;
            output[outOffset++] = w;
            count--;
        } while(true);
    }

    /**
     * Mnożenie w formacie Q15 (stałoprzecinkowym) z zaokrągleniem i nasyceniem
     * Formula: (a * b + 16384) >> 15
     */
    private static final int mulQ15(int a, int b) {
        // With both operands in 16-bit range the product fits in an int; + binds before >>.
        // Example: mulQ15(16384, 16384) = 268451840 >> 15 = 8192, i.e. 0.5 × 0.5.
        if(b == -32768 && a == -32768) {
            return 32767;
        } else {
            return saturate(a * b + 16384 >> 15);
        }
    }

    /**
     * Dekoduj pojedynczą ramkę
     * 
     * Format binarny (33 bajty = 264 bity):
     *   4 bity:  znacznik (musi wynosić 13)
     *   36 bitów: 8 indeksów współczynników filtra (6,6,5,5,4,4,3,3 bity)
     *   4 × 56 bitów: podramki (7 bitów opóźnienia, 2 bity indeksu rateTable,
     *                 2 bity pozycji siatki, 6 bitów skali, 13 × 3 bity impulsów)
     * 
     * @param inputBytes - wejście z zakodowaną ramką (czytane są 33 bajty)
     * @param inOffset - offset w buforze wejściowym
     * @param outputBytes - bufor wyjściowy na 160 próbek 16-bitowych
     * @param outOffset - offset w buforze wyjściowym
     */
    public final void decodeFrame(byte[] inputBytes, int inOffset, byte[] outputBytes, int outOffset)
        throws DecodeException
    {
        // Buffers are reused, and history, spectra, activeSlot, pitchLag, synthMemory and lpState
        // carry across calls, so one stream's frames must pass through one instance in order, not
        // concurrently.
        if(frameBuffer == null) {
            frameBuffer = new byte[33];
        }
        // Fewer than 33 bytes after inOffset makes arraycopy throw IndexOutOfBoundsException, not
        // DecodeException.
        System.arraycopy(inputBytes, inOffset, frameBuffer, 0, 33);
        byte frame[] = frameBuffer;
        if(frame.length != 33) {
            throw new DecodeException();
        }
        // Bytes are signed and >> sign-extends, so each field is masked after shifting; the tag
        // accepts first bytes 0xD0-0xDF.
        if(((frame[0] >> 4) & 0xf) != 13) {
            throw new DecodeException();
        }
        
        // =============== FRAGMENT 1: 8 INDEKSÓW WSPÓŁCZYNNIKÓW FILTRA (bajty 0-4) ===============
        frameParams[0] = (frame[0] & 0xf) << 2;
        frameParams[0] |= (frame[1] >> 6) & 3;
        frameParams[1] = frame[1] & 0x3f;
        frameParams[2] = (frame[2] >> 3) & 0x1f;
        frameParams[3] = (frame[2] & 7) << 2;
        frameParams[3] |= (frame[3] >> 6) & 3;
        frameParams[4] = (frame[3] >> 2) & 0xf;
        frameParams[5] = (frame[3] & 3) << 2;
        frameParams[5] |= (frame[4] >> 6) & 3;
        frameParams[6] = (frame[4] >> 3) & 7;
        frameParams[7] = frame[4] & 7;

        // =============== FRAGMENT 2: PARAMETRY 4 PODRAMEK ===============
        // Każda podramka zajmuje 7 bajtów:
        //   7 bitów: opóźnienie (lags)
        //   2 bity:  indeks rateTable (signIndexes)
        //   2 bity:  pozycja siatki (gainIndexes)
        //   6 bitów: skala (shifts)
        //   13 × 3 bity: indeksy impulsów (pulseIndexes)
        
        // Podramka 0: bajty 5-11
        lags[0] = (frame[5] >> 1) & 0x7f;
        // Each subframe is exactly 56 bits, 7 bytes, so subframes start byte-aligned at 5, 12, 19
        // and 26.
        signIndexes[0] = (frame[5] & 1) << 1;
        signIndexes[0] |= (frame[6] >> 7) & 1;
        gainIndexes[0] = (frame[6] >> 5) & 3;
        shifts[0] = frame[6] & 0x1f;
        shifts[0] <<= 1;
        shifts[0] |= (frame[7] >> 7) & 1;
        pulseIndexes[0] = (frame[7] >> 4) & 7;
        pulseIndexes[1] = (frame[7] >> 1) & 7;
        pulseIndexes[2] = (frame[7] & 1) << 2;
        pulseIndexes[2] |= (frame[8] >> 6) & 3;
        pulseIndexes[3] = (frame[8] >> 3) & 7;
        pulseIndexes[4] = frame[8] & 7;

        // Podramka 0: impulsy 5-12
        pulseIndexes[5] = (frame[9] >> 5) & 7;
        pulseIndexes[6] = (frame[9] >> 2) & 7;
        pulseIndexes[7] = (frame[9] & 3) << 1;
        pulseIndexes[7] |= (frame[10] >> 7) & 1;
        pulseIndexes[8] = (frame[10] >> 4) & 7;
        pulseIndexes[9] = (frame[10] >> 1) & 7;
        pulseIndexes[10] = (frame[10] & 1) << 2;
        pulseIndexes[10] |= (frame[11] >> 6) & 3;
        pulseIndexes[11] = (frame[11] >> 3) & 7;
        pulseIndexes[12] = frame[11] & 7;

        // Podramka 1: bajty 12-18, impulsy 13-25
        lags[1] = (frame[12] >> 1) & 0x7f;        // 7 bitów
        signIndexes[1] = (frame[12] & 1) << 1;     // 2 bity
        signIndexes[1] |= (frame[13] >> 7) & 1;
        gainIndexes[1] = (frame[13] >> 5) & 3;     // 2 bity
        shifts[1] = frame[13] & 0x1f;              // 6 bitów
        shifts[1] <<= 1;
        shifts[1] |= (frame[14] >> 7) & 1;
        pulseIndexes[13] = (frame[14] >> 4) & 7;   // 13 indeksów impulsów (po 3 bity = 39 bitów)
        pulseIndexes[14] = (frame[14] >> 1) & 7;
        pulseIndexes[15] = (frame[14] & 1) << 2;
        pulseIndexes[15] |= (frame[15] >> 6) & 3;
        pulseIndexes[16] = (frame[15] >> 3) & 7;
        pulseIndexes[17] = frame[15] & 7;
        pulseIndexes[18] = (frame[16] >> 5) & 7;
        pulseIndexes[19] = (frame[16] >> 2) & 7;
        pulseIndexes[20] = (frame[16] & 3) << 1;
        pulseIndexes[20] |= (frame[17] >> 7) & 1;
        pulseIndexes[21] = (frame[17] >> 4) & 7;
        pulseIndexes[22] = (frame[17] >> 1) & 7;
        pulseIndexes[23] = (frame[17] & 1) << 2;
        pulseIndexes[23] |= (frame[18] >> 6) & 3;
        pulseIndexes[24] = (frame[18] >> 3) & 7;
        pulseIndexes[25] = frame[18] & 7;

        // Podramka 2: bajty 19-25, impulsy 26-38
        lags[2] = (frame[19] >> 1) & 0x7f;        // 7 bitów
        signIndexes[2] = (frame[19] & 1) << 1;     // 2 bity
        signIndexes[2] |= (frame[20] >> 7) & 1;
        gainIndexes[2] = (frame[20] >> 5) & 3;     // 2 bity
        shifts[2] = frame[20] & 0x1f;              // 6 bitów
        shifts[2] <<= 1;
        shifts[2] |= (frame[21] >> 7) & 1;
        pulseIndexes[26] = (frame[21] >> 4) & 7;   // 13 indeksów impulsów (po 3 bity = 39 bitów)
        pulseIndexes[27] = (frame[21] >> 1) & 7;
        pulseIndexes[28] = (frame[21] & 1) << 2;
        pulseIndexes[28] |= (frame[22] >> 6) & 3;
        pulseIndexes[29] = (frame[22] >> 3) & 7;
        pulseIndexes[30] = frame[22] & 7;
        pulseIndexes[31] = (frame[23] >> 5) & 7;
        pulseIndexes[32] = (frame[23] >> 2) & 7;
        pulseIndexes[33] = (frame[23] & 3) << 1;
        pulseIndexes[33] |= (frame[24] >> 7) & 1;
        pulseIndexes[34] = (frame[24] >> 4) & 7;
        pulseIndexes[35] = (frame[24] >> 1) & 7;
        pulseIndexes[36] = (frame[24] & 1) << 2;
        pulseIndexes[36] |= (frame[25] >> 6) & 3;
        pulseIndexes[37] = (frame[25] >> 3) & 7;
        pulseIndexes[38] = frame[25] & 7;

        // Podramka 3: bajty 26-32, impulsy 39-51
        lags[3] = (frame[26] >> 1) & 0x7f;        // 7 bitów
        signIndexes[3] = (frame[26] & 1) << 1;     // 2 bity
        signIndexes[3] |= (frame[27] >> 7) & 1;
        gainIndexes[3] = (frame[27] >> 5) & 3;     // 2 bity
        shifts[3] = frame[27] & 0x1f;              // 6 bitów
        shifts[3] <<= 1;
        shifts[3] |= (frame[28] >> 7) & 1;
        pulseIndexes[39] = (frame[28] >> 4) & 7;   // 13 indeksów impulsów (po 3 bity = 39 bitów)
        pulseIndexes[40] = (frame[28] >> 1) & 7;
        pulseIndexes[41] = (frame[28] & 1) << 2;
        pulseIndexes[41] |= (frame[29] >> 6) & 3;
        pulseIndexes[42] = (frame[29] >> 3) & 7;
        pulseIndexes[43] = frame[29] & 7;
        pulseIndexes[44] = (frame[30] >> 5) & 7;
        pulseIndexes[45] = (frame[30] >> 2) & 7;
        pulseIndexes[46] = (frame[30] & 3) << 1;
        pulseIndexes[46] |= (frame[31] >> 7) & 1;
        pulseIndexes[47] = (frame[31] >> 4) & 7;
        pulseIndexes[48] = (frame[31] >> 1) & 7;
        pulseIndexes[49] = (frame[31] & 1) << 2;
        pulseIndexes[49] |= (frame[32] >> 6) & 3;
        pulseIndexes[50] = (frame[32] >> 3) & 7;
        pulseIndexes[51] = frame[32] & 7;
        

        // =============== FRAGMENT 3: REKONSTRUKCJA POBUDZENIA DLA 4 PODRAMEK ===============
        int sf = 0;             // Licznik podramek: 0-3

        while(sf < 4) {
            int shift = shifts[sf];
            int gridPosition = gainIndexes[sf];
            int p = sf * 13;    // Offset w tablicy pulseIndexes

            // =============== ROZKŁAD SKALI NA WYKŁADNIK I MANTYSĘ ===============
            int exponent = 0;
            // For shift 8-63 this yields exponent (shift >> 3) - 1 and mantissa shift & 7, e.g. 37
            // → 3, 5. The loop normalises 1-7 (1 → -3, 7) and 0 becomes -4, 7, so mantissa is
            // always 0-7 and exponent -4..6.
            if(shift > 15) {
                exponent = (shift >> 3) - 1;
            }
            int mantissa = shift - (exponent << 3);
            if(mantissa == 0) {
                exponent = -4;
                mantissa = 7;
            } else {
                while(mantissa <= 7) {
                    mantissa = mantissa << 1 | 1;
                    exponent--;
                }
                mantissa -= 8;
            }
            exponentPair[0] = exponent;
            exponentPair[1] = mantissa;

            // =============== DENORMALIZACJA 13 IMPULSÓW ===============
            int step = stepSizes[exponentPair[1]];
            // scale is 0-10, so rounding is half of 2^scale, or 0 when scale is 0, making the
            // shift below round to nearest.
            int scale = saturate(6 - exponentPair[0]);
            int roundShift = saturate(scale - 1);
            int rounding;
            if(roundShift >= 16) {
                rounding = 0;
            } else
            if(roundShift <= -16) {
                rounding = 0;
            } else {
                if(roundShift < 0) {
                    rounding = shiftRound(1, -roundShift);
                } else {
                    rounding = 1 << roundShift;
                }
            }
            for(int n = 0; n < 13; n++) {
                // - binds before <<, so index 0-7 maps to odd levels -7..7 times 4096: 0 → -28672,
                // 7 → 28672.
                int pulse = (pulseIndexes[p++] << 1) - 7 << 12;
                // Example: shift 63 gives exponent 6, mantissa 7, scale 0, so index 7 yields
                // mulQ15(32767, 28672) = 28671.
                pulseVector[n] = shiftRound(saturate(mulQ15(step, pulse) + rounding), scale);
            }

            // =============== ROZMIESZCZENIE IMPULSÓW W SIATCE ===============
            // Impuls co trzecią próbkę, przesunięty o pozycję siatki
            int pos = 0;
            int src = 0;
            int remaining = 13;
            // Cases fall through on purpose: grid g writes g leading zeros, so the 13 pulses land
            // at g, g+3, ..., g+36 and the last loop pads to 40. For g = 2: pulses at 2..38, zero
            // at 39. All 40 entries are rewritten each subframe.
            switch(gridPosition) {
                case 3:
                    excitation[pos++] = 0;
                case 2:
                    excitation[pos++] = 0;
                case 1:
                    excitation[pos++] = 0;
                case 0:
                    excitation[pos++] = pulseVector[src++];
                    remaining = 12;
                    break;
                default:
                    break;
            }
            do {
                excitation[pos++] = 0;
                excitation[pos++] = 0;
                excitation[pos++] = pulseVector[src++];
            } while(--remaining > 0);
            while(++gridPosition < 4) {
                excitation[pos++] = 0;
            }

            // =============== PREDYKCJA DŁUGOTERMINOWA ===============
            // Niepoprawne opóźnienie zastępowane poprzednim
            int lag = lags[sf];
            int rateIndex = signIndexes[sf];
            // An out-of-range lag reuses the last lag used; pitchLag stores whichever lag is
            // applied.
            if(lag < 40 || lag > 120) {
                lag = pitchLag;
            }
            pitchLag = lag;
            int rate = rateTable[rateIndex];
            for(int n = 0; n <= 39; n++) {
                // With lag 40-120 and n at most 39 the index stays in 0-119, so only samples from
                // earlier subframes are read.
                int predicted = mulQ15(rate, history[(n + 120) - lag]);
                history[n + 120] = saturate(predicted + excitation[n]);
            }

            // Slides the window by 40 so 0-119 hold the latest 120 samples for the next lag;
            // 120-159 are untouched and still hold this subframe for the copy below.
            for(int m = 0; m <= 119; m++) {
                history[m] = history[m + 40];
            }

            for(int n = 0; n < 40; n++) {
                residual[sf * 40 + n] = history[n + 120];
            }

            sf++;
        }

        // =============== FRAGMENT 4: DEKODOWANIE WSPÓŁCZYNNIKÓW FILTRA ===============
        int[] current = spectra[activeSlot];
        // current is this frame's slot; previous is the one the last frame wrote, all zeros before
        // the first frame. Roles swap every call.
        int[] previous = spectra[activeSlot ^= 1];
        // Index minus half its range, shifted by 10, plus a bias, weighted and doubled. For
        // frameParams[0] = 40: (40 - 32) << 10 = 8192, mulQ15(13107, 8192) = 3277, stored as 6554.
        // Values are kept before convertLsf.
        int scaled = mulQ15(13107, saturate(frameParams[0] - 32) << 10);
        current[0] = saturate(scaled + scaled);
        scaled = mulQ15(13107, saturate(frameParams[1] - 32) << 10);
        current[1] = saturate(scaled + scaled);
        scaled = mulQ15(13107, saturate((saturate(frameParams[2] - 16) << 10) - 4096));
        current[2] = saturate(scaled + scaled);
        scaled = mulQ15(13107, saturate((saturate(frameParams[3] - 16) << 10) + 5120));
        current[3] = saturate(scaled + scaled);
        scaled = mulQ15(19223, saturate((saturate(frameParams[4] - 8) << 10) - 188));
        current[4] = saturate(scaled + scaled);
        scaled = mulQ15(17476, saturate((saturate(frameParams[5] - 8) << 10) + 3584));
        current[5] = saturate(scaled + scaled);
        scaled = mulQ15(31454, saturate((saturate(frameParams[6] - 4) << 10) + 682));
        current[6] = saturate(scaled + scaled);
        scaled = mulQ15(29708, saturate((saturate(frameParams[7] - 4) << 10) + 2288));
        current[7] = saturate(scaled + scaled);

        // =============== FRAGMENT 5: INTERPOLACJA I SYNTEZA ===============
        // Próbki 0-12: 3/4 poprzednich + 1/4 bieżących współczynników
        for(int n = 0; n < 8; n++) {
            mixBuffer[n] = saturate((previous[n] >> 2) + (current[n] >> 2));
            mixBuffer[n] = saturate(mixBuffer[n] + (previous[n] >> 1));
        }
        // convertLsf rewrites mixBuffer in place, so each segment rebuilds it from previous and
        // current first.
        convertLsf(mixBuffer);
        // 13 + 14 + 13 + 120 = 160 samples; each call starts where the last ended and synthMemory
        // is never reset, so filtering is continuous across segments and frames.
        synthesize(mixBuffer, 13, residual, outputSamples, 0);

        // Próbki 13-26: średnia poprzednich i bieżących
        for(int n = 0; n < 8; n++) {
            mixBuffer[n] = saturate((previous[n] >> 1) + (current[n] >> 1));
        }
        convertLsf(mixBuffer);
        synthesize(mixBuffer, 14, residual, outputSamples, 13);

        // Próbki 27-39: 1/4 poprzednich + 3/4 bieżących
        for(int n = 0; n < 8; n++) {
            mixBuffer[n] = saturate((previous[n] >> 2) + (current[n] >> 2));
            mixBuffer[n] = saturate(mixBuffer[n] + (current[n] >> 1));
        }
        convertLsf(mixBuffer);
        synthesize(mixBuffer, 13, residual, outputSamples, 27);

        // Próbki 40-159: bieżące współczynniki
        for(int n = 0; n < 8; n++) {
            mixBuffer[n] = current[n];
        }
        convertLsf(mixBuffer);
        synthesize(mixBuffer, 120, residual, outputSamples, 40);

        // =============== FRAGMENT 6: FILTR WYJŚCIOWY ===============
        for(int n = 0; n < 160; n++) {
            // lpState decays by 28180/32768, about 0.86, and keeps the undoubled value. Example:
            // lpState 1000 with sample 100 gives 860 + 100 = 960, output 1920.
            lpState = saturate(mulQ15(lpState, 28180) + outputSamples[n]);
            // & ~7 rounds toward negative infinity to a multiple of 8: 1923 becomes 1920, -3
            // becomes -8.
            outputSamples[n] = saturate(saturate(lpState + lpState) & ~7);
        }

        for(int n = 0; n < 160; n++) {
            // Samples are placed 2 bytes apart, the last at outOffset + 318.
            SampleWriter.writeSample(outputSamples[n], outputBytes, n * 2 + outOffset);
        }
    }

}
