import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

public class GameCanvasEx  extends Canvas implements Runnable {

    static final float s_pocketAngles[];

    static PhysicalObject Scene_object = null;
    static AnimatedObject AObj; //pointeur vers une animation
    static PhysicalObject PObj;
    /**
     * Tail of the list that starts at Scene_object. It is null before the first object is linked.
     */
    static PhysicalObject g_pCurrentActor = null;

    static int Keypad_State_Old,
            Keypad_State_Current,
            Keypad_EventQueue_Start, Keypad_EventQueue_End;
    static int Keypad_LastPressedKey;
    static int Keypad_Timer;
    static boolean Keypad_IsRepeatingEvents;
    /**
     * Ring buffer of pending key events from Keypad_EventQueue_Start (next to read) to
     * Keypad_EventQueue_End (next to write). Indices wrap with & (length - 1), so the length must
     * stay a power of two. One slot stays unused so that Start == End means empty, which leaves
     * room for 15 events.
     */
    static int Keypad_EventQueue[] = new int[16];
    static int Table_Sin_Cos[], sqq_table[];

    static int nStartOffset = 0;        //Position de début de lecture dans la ressource (0 = nouvelle scene)
    static int nObjects;                //Nombre d'objet contenu dans la scene
    static int AObj_params_offset;      //Position des paramètres pour les objets Animés
    static int[] lastVertex = null;
    static int m_nEdge, m_nBigEdge, m_nSmallEdge, m_nVertex;

    static int m_nRulesResultFlag;

    static int m_nBallsToSpot;   //flags des balles à replacer

    static boolean m_bBallHasBeenPlace;
    static byte s_pActorMappingData[];
    static boolean m_bCueBallInHand,
            m_bRespotBall;
    static PhysicalObject m_pCueBall;
    static PhysicalObject m_pEightBall;
    static PhysicalObject m_pPockets[] = new PhysicalObject[6];
    /**
     * Indexed by ball type 0..15.
     */
    static PhysicalObject m_pBalls[] = new PhysicalObject[16];
    static PhysicalObject m_pReplayShot_Balls[] = new PhysicalObject[16];

    static int m_iTimeDiff;

    static int s_iKeyPressedStep;

    /**
     * Queues a key change as one int: bit 31 holds eventCode (1 = press, 0 = release) and the low
     * bits hold the key flag from KeyCode_To_Keypad. Presses are dropped while s_iKeyPressedStep
     * is positive, but releases still go through.
     */
    static void Keypad_AddEvent(int eventKeycode, int eventCode)
    {    	 	if (s_iKeyPressedStep > 0 &&  eventCode == 1)
            return;

        Keypad_Timer = 0;	// Reset the Key repeat timer

        // Record the active key
        if (eventCode == 0)
            Keypad_LastPressedKey = (-1);

        // Check that the queue is not full (note this may 'lose' keypad events in cases where interrupt occur faster than the keypad
        // can be serviced...)
        if (((Keypad_EventQueue_End + 1) & (Keypad_EventQueue.length - 1)) == Keypad_EventQueue_Start) {
            // Flush the list
            Keypad_EventQueue_Start = Keypad_EventQueue_End;
            // When the queue is full, every pending event is dropped together with the old state
            // and the repeat timer, not just the new event.
            Keypad_State_Old = 0;
            Keypad_LastPressedKey = 0;
            Keypad_Timer = 0;
            return; // no space
        }

        // Zero, the result for an unmapped key, is never queued. Neither is any flag at bit 23 or
        // above, which keeps bit 31 free for the press/release bit.
        if (eventKeycode > 0 && eventKeycode < 0x800000) {
            // Add a Keypad event to the Queue (stored as a int, bit31 is the action bit, and remaining are the key flags)
            Keypad_EventQueue[Keypad_EventQueue_End] = (eventCode << 31) | eventKeycode;
            // Increment the end marker.
            Keypad_EventQueue_End = (Keypad_EventQueue_End + 1) & (Keypad_EventQueue.length - 1);
        }
    }

    /**
     * Applies the pending keypad events to the key state.
     */
    static void Keypad_UpdateState(boolean bIgnoreKeyRepeat) {
        int Activity, Bitset;
        // Changes collects the keys toggled in this update. A second event for the same key in one
        // update takes the branch below instead of toggling the key back, unless bIgnoreKeyRepeat
        // is set.
        int Changes = 0;
        boolean bFinished = false;
        boolean bCauseKeyRepeat = false;

        //Firstly check for Key repeating
        if (Keypad_State_Current != 0) {
            // Hold time grows by the frame time capped at 127, so one long frame cannot reach the
            // repeat threshold of 400 on its own.
            Keypad_Timer += Math.min(m_iTimeDiff, Byte.MAX_VALUE);

            if (Keypad_Timer >= 400 && Keypad_IsRepeatingEvents) {
                Keypad_Timer = 0;
                bCauseKeyRepeat = true;
            }
        }

        // Step through the list of pending events and determine the new bitset
        while (Keypad_EventQueue_Start != Keypad_EventQueue_End && !bFinished) {
            Activity = Keypad_EventQueue[Keypad_EventQueue_Start] >>> 31;
            Bitset = Keypad_EventQueue[Keypad_EventQueue_Start] & 0x7FFFFFFF;

            if ((Changes & Bitset) != 0 && !bIgnoreKeyRepeat) {
                // This key has already been toggled during this update

                if (Activity == 1) {
                    // If this key has not been set in the current state
                    if (((Keypad_State_Current ^ Changes) & Bitset) == 0) {
                        // Set the key in the next state
                        Changes ^= Bitset;
                    }
                    Keypad_EventQueue_Start = (Keypad_EventQueue_Start + 1) & (Keypad_EventQueue.length - 1);
                } else {
                    // Look for the same event in the rest of the queue
                    int iTealPos = Keypad_EventQueue_Start;

                    do
                    {
                        if (Keypad_EventQueue[iTealPos] == Keypad_EventQueue[Keypad_EventQueue_Start]) break;

                        iTealPos = (iTealPos + 1) & (Keypad_EventQueue.length - 1);
                    }while (iTealPos != Keypad_EventQueue_End);

                    // Not found: keep the event for the next update
                    if (iTealPos == Keypad_EventQueue_End) {
                        bFinished = true;
                    } else {
                        Keypad_EventQueue_Start = (Keypad_EventQueue_Start + 1) & (Keypad_EventQueue.length - 1);
                    }
                }
            } else {
                // Toggle the key if its state differs from the event
                if (((Keypad_State_Current ^ Changes) & Bitset) != (Activity == 1 ? Bitset : 0)) {
                    Changes ^= Bitset;
                }

                // Make sure you don't process this event again
                Keypad_EventQueue_Start = (Keypad_EventQueue_Start + 1) & (Keypad_EventQueue.length - 1);
            }
        } // End While Loop

        // Keys pressed in this update are Keypad_State_Current & ~Keypad_State_Old, so Old must be
        // taken before Current changes.
        Keypad_State_Old = Keypad_State_Current;  		Keypad_State_Current ^= Changes;

        if (bCauseKeyRepeat) // key repeat occurred, report every held key as newly pressed
            Keypad_State_Old = ~Keypad_State_Current;
    }

    /**
     * Maps a device key code to one flag bit. Digits 0..9 use bits 0..9, pound uses 0x400 and star
     * 0x800, and the listed negative codes and 8 use bits 14..21. Unlisted codes return 0.
     * Keypad_LastPressedKey gets the digit for number keys and keyCode - '0' for any other key.
     */
    static int KeyCode_To_Keypad(int keyCode) {
        int res = 0;
        Keypad_LastPressedKey = (keyCode - (int) '0');

        switch (keyCode) {
            case -7:
                res = 0x4000;
                break;

            case -6:
                res = 0x8000;
                break;

            case -5:
            case 8:
                res = 0x200000;
                break;

            case -4:
                res = 0x80000;
                break;

            case -3:
                res = 0x40000;
                break;

            case -2:
                res = 0x100000;
                break;

            case -1:
                res = 0x20000;
                break;

            case KEY_POUND:
                res = 0x400;
                break;

            case KEY_STAR:
                res = 0x800;
                break;

            case KEY_NUM0:
                res = 0x1;
                break;

            case KEY_NUM1:
                res = 0x2;
                break;

            case KEY_NUM2:
                res = 0x4;
                break;

            case KEY_NUM3:
                res = 0x8;
                break;

            case KEY_NUM4:
                res = 0x10;
                break;

            case KEY_NUM5:
                res = 0x20;
                break;

            case KEY_NUM6:
                res = 0x40;
                break;

            case KEY_NUM7:
                res = 0x80;
                break;

            case KEY_NUM8:
                res = 0x100;
                break;

            case KEY_NUM9:
                res = 0x200;
                break;
        }

        return res;
    }

    /**
     * Square root in 14-bit fixed point (1.0 = 16384). The integer root of p is shifted left by 7,
     * since sqrt(p * 2^14) = sqrt(p) * 2^7. A negative input gives the negated root of |p|, and 0
     * gives 1. Example: p = 65536 (4.0) gives 32768 (2.0).
     */
    static int fixed_sqrt(int p) {
        int c, root;
        c = Math.abs(p);

        if (c == 0) return 1;
        // Each branch scales c into the 0..255 table range and scales the entry back. This gives
        // the integer root when sqq_table[i] holds sqrt(i) with 4 fraction bits. For c = 65536,
        // sqq_table[64] << 1 = 256.
        if (c >= 65536) {
            if (c < 16777216) {
                if (c < 1048576) {
                    if (c < 262144)
                        root = sqq_table[c >> 10] << 1;
                    else
                        root = sqq_table[c >> 12] << 2;
                } else if (c < 4194304)
                    root = sqq_table[c >> 14] << 3;
                else
                    root = sqq_table[c >> 16] << 4;
            } else {
                if (c < 268435456) {
                    if (c < 67108864)
                        root = sqq_table[c >> 18] << 5;
                    else
                        root = sqq_table[c >> 20] << 6;
                } else {
                    if (c < 1073741824) {
                        root = sqq_table[c >> 22] << 7;
                    } else {
                        if (c == Integer.MAX_VALUE)
                            return 1023;
                        root = sqq_table[c >> 24] << 8;
                    }
                }
            }
            // For c = 65536 the estimate 256 becomes (256 + 1 + 65536 / 256) / 2 = 256, and 256 *
            // 256 is not above c, so no correction is made.
            root += 1 + c / root;
            root = root / 2;        // one Newton step, then correct by one if too large
            if (root * root > c) root--;
            root <<= 7;
            return p > 0 ? root : -root;
        } else {
            if (c >= 256) {
                if (c < 4096) {
                    if (c < 1024)
                        root = (sqq_table[c >> 2] >> 3) + 1;
                    else
                        root = (sqq_table[c >> 4] >> 2) + 1;
                } else {
                    if (c < 16384)
                        root = (sqq_table[c >> 6] >> 1) + 1;
                    else
                        root = (sqq_table[c >> 8] >> 0) + 1;
                }
                if (root * root > c) root--;
                root <<= 7;
                return p > 0 ? root : -root;
            } else
                root = sqq_table[c] >> 4;
        }
        c = root << 7;
        return p > 0 ? c : -c;
    }

    /**
     * sin of an angle in 256 steps, read from the table
     *
     */
    static int sin(int a) {
        // A full turn is 256 steps, so the mask wraps any angle, negative ones included.
        // Table_Sin_Cos holds one quadrant of sine at indices 0..64, and the other quadrants
        // mirror it. Example: sin(100) = Table_Sin_Cos[28].
        a &= 0xff;
        if (a < 64)
            return Table_Sin_Cos[a];
        else if (a < 128)
            return Table_Sin_Cos[128 - a];
        else if (a < 192)
            return -Table_Sin_Cos[a - 128];
        return -Table_Sin_Cos[256 - a];
    }

    /**
     * cos of an angle in 256 steps, read from the table
     *
     */
    static int cos(int angle) {
        // Within the first quadrant, cos(a) = sin(64 - a) from the same table.
        angle &= 0xff;
        if (angle < 64)
            return Table_Sin_Cos[64 - angle];
        if (angle < 128)
            return -Table_Sin_Cos[angle - 64];
        if (angle < 192)
            return -Table_Sin_Cos[192 - angle];
        return Table_Sin_Cos[angle - 192];
    }

    /**
     * sin(t) as fixed, max: 1.0, min: -1.0
     *
     */
    static int sin_fixed(int a) {
        // The angle carries 14 fraction bits, so a quarter turn is 64 << 14.
        return cos_fixed((64 << 14) - a);
    }

    /**
     * cos(t) as fixed, max: 1.0, min: -1.0
     *
     */
    static int cos_fixed(int angle) {
        // The low 14 bits are the fraction between two table steps, and the rest is the step
        // masked to one turn. Example: (10 << 14) + 8192 gives the value halfway between cos(10)
        // and cos(11).
        int d = angle & 0x3fff;
        angle = (angle >> 14) & 0xff;

        int c1 = cos(angle);

        // At step 255 the next step wraps to 0 inside cos.
        int c2 = cos(angle + 1);

        d = (int) (((long) c2 - c1) * d >> 14);

        return c1 + d;
    }

    static void Init_Trigo() {

        byte[] entry_data;
        int data_size, i, offset;

        if (Table_Sin_Cos == null) {
            RM_Load(143);
            RM_Load(144);
            RM_Synchronize(-1);
            entry_data = RM_GetResource_Array_Byte(143);
            // Entries are 4-byte big-endian ints, and any trailing bytes past a multiple of 4 are
            // ignored.
            data_size = entry_data.length >> 2;
            int[] data = Table_Sin_Cos = new int[data_size];
            for (i = 0, offset = 0; i < data_size; i++, offset += 4)
                data[i] = readIntBigEndian(entry_data, offset);
        }

        if (sqq_table == null) {
            entry_data = RM_GetResource_Array_Byte(144);
            data_size = entry_data.length >> 2;
            int[] data = sqq_table = new int[data_size];
            for (i = 0, offset = 0; i < data_size; i++, offset += 4)
                data[i] = readIntBigEndian(entry_data, offset);
            RM_Free(144);
            RM_Free(143);
        }
    }

    /**
     * atan(y) as an angle in 256 steps, y in 14-bit fixed point
     */
    static int arctan(int y) {
        // Beyond plus or minus 1.0, atan(y) = quarter turn - atan(1/y) keeps the polynomial inside
        // its range. (1 << 42) / y >> 14 is 1/y in 14-bit fixed point. For y < -1 the result is
        // taken mod 256, hence 192.
        if (y > (1 << 14))
            return 64 - arctan((int) (((long) 1 << 42) / y >> 14));
        else if (y < -(1 << 14))
            return 64 * 3 - arctan((int) (((long) 1 << 42) / y >> 14));

        // The shift moves y from 14 to 16 fraction bits. y2 is its square, also with 16 fraction
        // bits.
        int yn = y << 2;
        long y2 = (((long) yn * yn) >> 16);

        // polynomial approximation in y2
        long r = 1365L * y2;
        // An odd polynomial in y is evaluated by Horner's rule on y2. r ends as atan(y) in radians
        // with 16 fraction bits. For y = 1.0, r = 51472, about pi/4 * 65536.
        r >>= 16;
        r -= 5579;

        r *= y2;
        r >>= 16;
        r += 11805;

        r *= y2;
        r >>= 16;
        r -= 21646;

        r *= y2;
        r >>= 16;
        r += 65527;
        // 411775 is about 2 pi * 65536, so this turns radians into 256 steps per turn. Example:
        // 51472 * 256 / 411775 = 32, an eighth of a turn. The mask maps negative angles into
        // 0..255.
        return (int) ((((r * yn) >> 16) << 8) / 411775 & 255);
    }

    /**
     * atan(x/y) as an angle in 256 steps
     */
    static int arctan(int x, int y) {
        // Gives the angle of x against y, with y on the zero-angle axis. Only the ratio x / y
        // counts, so x and y must share one scale. y == 0 gives a quarter turn, or three quarters
        // when x is negative.
        if (y == 0) {
            if (x < 0)
                return 64 * 3;
            return 64;
        }

        // For negative y the angle is mirrored across the quarter turn, giving 64..192.
        if (y < 0)
            return 128 - arctan((int) (((long) x << (16 + 12)) / -y >> 14)) & 255;
        return arctan((int) (((long) x << (16 + 12)) / y >> 14)) & 255;
    }

    /**
     * The store counts as present if opening it without create succeeds. Any exception counts as
     * no save.
     */
    private static boolean SaveExists(int slot) {
        try {
            RecordStore.openRecordStore("mp3dsav" + slot, false).closeRecordStore();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    private static boolean SaveSave(int slot, byte[] data, int size) {
        // delete previous records, if any
        boolean deleted;
        // deleteRecordStore throws once no store of that name is left, which ends the loop. The
        // new store then holds the save as its first record, which SaveLoad reads as record 1.
        do {
            deleted = false;
            try {
                RecordStore.deleteRecordStore("mp3dsav" + slot);
                deleted = true;
            } catch (Exception e) {
            }
        } while (deleted);

        // add game save in a new record store
        try {
            // If any step below fails, false is returned and the earlier save is already deleted.
            RecordStore saveRecord = RecordStore.openRecordStore("mp3dsav" + slot, true);
            saveRecord.addRecord(data, 0, size);
            saveRecord.closeRecordStore();
            saveRecord = null;
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    private static byte[] SaveLoad(int slot) {
        byte data[] = null;
        try {
            // Returns null when the store is missing or cannot be read.
            RecordStore saveRecord = RecordStore.openRecordStore("mp3dsav" + slot, false);
            data = saveRecord.getRecord(1);
            saveRecord.closeRecordStore();
            saveRecord = null;
        } catch (Exception e) {
        }
        return data;
    }

    /**
     * Vectors are int[2] {x, y} in 14-bit fixed point (1.0 = 16384).
     */
    static int[] new2_Vector2D(int x, int y) {
        int result[] = new int[2];
        result[0] = x;
        result[1] = y;
        return result;
    }

    static int[] new1_Vector2D(int pOrigin[]) {
        int result[] = new int[2];
        result[0] = pOrigin[0];
        result[1] = pOrigin[1];
        return result;
    }

    static void Vector2D_setTo2(int pDest[], int pOrigin[]) {
        pDest[0] = pOrigin[0];
        pDest[1] = pOrigin[1];
    }

    static void Vector2D_setTo3(int pDest[], int x, int y) {
        pDest[0] = x;
        pDest[1] = y;
    }

    static int Vector2D_lengthOf(int pOrigin[]) {
        // Axis-aligned vectors skip fixed_sqrt. This also returns 0 for the zero vector, where
        // fixed_sqrt would give 1.
        if (pOrigin[0] == 0)
            return Math.abs(pOrigin[1]);
        if (pOrigin[1] == 0)
            return Math.abs(pOrigin[0]);
        return fixed_sqrt((int) ((long) pOrigin[0] * pOrigin[0] >> 14) + (int) ((long) pOrigin[1] * pOrigin[1] >> 14));
    }

    static int Vector2D_squareLengthOf(int pOrigin[]) {
        return (int) ((long) pOrigin[0] * pOrigin[0] >> 14) + (int) ((long) pOrigin[1] * pOrigin[1] >> 14);
    }

    /**
     * A zero-length vector is set to (0, 0) rather than divided.
     */
    static void Vector2D_normalize(int pDest[]) {
        int dist = Vector2D_lengthOf(pDest);
        if (dist != 0) {
            pDest[0] = (int) (((long) pDest[0] << 28) / dist >> 14);
            pDest[1] = (int) (((long) pDest[1] << 28) / dist >> 14);
        } else {
            pDest[0] = 0;
            pDest[1] = 0;
        }
    }

    static void Vector2D_add(int pDest[], int pOrigin[]) {
        pDest[0] += pOrigin[0];
        pDest[1] += pOrigin[1];
    }

    static void Vector2D_sub(int pDest[], int pOrigin[]) {
        pDest[0] -= pOrigin[0];
        pDest[1] -= pOrigin[1];
    }

    static void Vector2D_mul(int pDest[], int a) {
        pDest[0] = (int) ((long) pDest[0] * a >> 14);
        pDest[1] = (int) ((long) pDest[1] * a >> 14);
    }

    /**
     * a is in 14-bit fixed point, and a == 0 throws ArithmeticException.
     */
    static void Vector2D_div(int pDest[], int a) {
        pDest[0] = (int) (((long) pDest[0] << 28) / a >> 14);
        pDest[1] = (int) (((long) pDest[1] << 28) / a >> 14);
    }

    static int Vector2D_dot(int pDest[], int pOrigin[]) {
        return (int) ((long) pDest[0] * pOrigin[0] >> 14) + (int) ((long) pDest[1] * pOrigin[1] >> 14);
    }

    /**
     * Rotates a quarter turn counterclockwise: (x, y) becomes (-y, x).
     */
    static void Vector2D_normal(int pDest[]) {
        int temp = pDest[0];
        pDest[0] = -pDest[1];
        pDest[1] = temp;
    }

    static void Vector2D_rotate_fixed(int pDest[], int angle) {
        int c = cos_fixed(angle);
        int s = sin_fixed(angle);
        int tempx = pDest[0];
        pDest[0] = (int) ((long) c * tempx >> 14) - (int) ((long) s * pDest[1] >> 14);
        pDest[1] = (int) ((long) s * tempx >> 14) + (int) ((long) c * pDest[1] >> 14);
    }

    /**
     * Reads the count from the first byte and resets nStartOffset, so it belongs before or after a
     * Scene_Load run, never in the middle of one.
     */
    static int Scene_NumberOfObjects(int resource) {
        byte data[] = RM_GetResource_Array_Byte(resource);
        int nb = data[nStartOffset++] & 255;

        data = null;
        nStartOffset = 0;

        return nb;
    }

    /**
     * Loads object a and returns the next index, or -1 after the last, when nStartOffset is reset
     * for the next scene. Calls must go 0, 1, 2... in order, because nStartOffset and
     * AObj_params_offset advance by one object per call. Layout: a count byte n, then seven
     * columns of n bytes (parameter count, action/Z, type, X low, X high, Y low, Y high), then the
     * parameter bytes of all objects in order.
     */
    static int Scene_Load(int resource, int a) {
        byte data[] = RM_GetResource_Array_Byte(resource);
        int object = a;
        byte AObj_param_data[] = null;
        int AObjparam_res0 = -1,
                AObjparam_res1 = 0;

        //Charger Data
        if (nStartOffset == 0) {
            //Initialisation LevelInfo
            nObjects = data[nStartOffset++] & 255;

            //Initialisation des paramètres pour les objets animés
            AObj_params_offset = nStartOffset + nObjects * 7;
        }

        int i = a;
        if (i < nObjects) {
            //Get PObject Action
            int action = data[nStartOffset + nObjects * 1] & 0x0F,
            //Get Object position Z
            Z = (data[nStartOffset + nObjects * 1] & 0xF0) >> 4;

            //Get PObject type
            byte type = data[nStartOffset + nObjects * 2];

            //Get PObject position X
            int posX = (int) (data[nStartOffset + nObjects * 3] & 0xFF) | (int) ((data[nStartOffset + nObjects * 4] & 0xFF) << 8);

            //Get Object Position Y
            int posY = (int) (data[nStartOffset + nObjects * 5] & 0xFF) | (int) ((data[nStartOffset + nObjects * 6] & 0xFF) << 8);

            int nParam = data[nStartOffset + nObjects * 0] & 0xFF;
            if (nParam > 0) {
                AObj_param_data = new byte[nParam];

                for (i = 0; i < nParam; i++)
                    AObj_param_data[i] = data[AObj_params_offset++];
            }

            // This single step moves every column read to the next row.
            ++nStartOffset;

            // on recrée l'objet, donc RaZ de l'anim
            AObj = null;

            // 25 : poche, 26 : bord de bande
            if ((type != 25) && (type != 26)) {
                // s_pActorMappingData has 9 bytes per type: the resource id and the next action as
                // big-endian ints, then the animation type byte.
                int index = 9 * type;
                int resource_id = readIntBigEndian(s_pActorMappingData, index + 0);
                int nextaction = readIntBigEndian(s_pActorMappingData, index + 4);
                byte anim_type = s_pActorMappingData[index + 8];

                AObj = new AnimatedObject(resource_id, nextaction, AObjparam_res0, AObjparam_res1, false, anim_type);

                AObj.InitAnimatedObject(type, posX, posY, -99, action, -99, 1, 0, true);
            }

            PObj = null;

            if (type >= 0 && type <= 15) {
                PObj = new PhysicalObject(1, null);

                // Scene data is in pixels with Y pointing down. The physics uses 14-bit fixed
                // point with Y negated.
                PObj.setPosition(posX << 14, (-posY << 14));

                Vector2D_setTo3(PObj.point0, posX << 14, -posY << 14);
                m_pBalls[type] = PObj;
                m_pReplayShot_Balls[object] = new PhysicalObject(m_pBalls[object]);

            } else if (type == 25) {
                // A pocket takes three parameter bytes: dx and dy, the offset of point0 from its
                // position, and side, its slot in m_pPockets.
                int dx = AObj_param_data[0];
                int dy = AObj_param_data[1];
                int side = AObj_param_data[2];

                PObj = new PhysicalObject(2, null);

                PObj.setPosition(posX << 14, -posY << 14);
                PObj.pocketAngle = s_pocketAngles[side];
                Vector2D_setTo3(PObj.point0, posX + dx << 14, -(posY + dy) << 14);

                m_pPockets[side] = PObj;

                // Pockets and cushions return here, so they are never linked into the scene list.
                object++;

                if (object >= nObjects) {
                    object = -1;
                    nStartOffset = 0;
                }
                return object;
            } else if (type == 26) {
                // Each cushion record is a vertex. Bit 0 of its flag ends the chain, so the next
                // vertex starts a new one. Bit 1 leaves out the corner object at this vertex.
                byte m_flag = AObj_param_data[0];

                if (lastVertex != null) {
                    PObj = new PhysicalObject(8, null);
                    Vector2D_setTo2(PObj.point0, lastVertex);
                    Vector2D_setTo3(PObj.point1, posX << 14, -posY << 14);
                    // Edges 0, 4, 8... fill slots from 18 upward and all other edges fill slots
                    // from 0. None of the edge and vertex counters are reset here.
                    if (m_nEdge++ % 4 == 0)
                        PhysicalObject.PhysicEngine_CushionsEdge[18 + (m_nBigEdge++)] = PObj;
                    else
                        PhysicalObject.PhysicEngine_CushionsEdge[m_nSmallEdge++] = PObj;

                    // direction is the unit vector from the previous vertex to this one, and
                    // normal is its counterclockwise perpendicular.
                    Vector2D_setTo2(PObj.direction, PObj.point1);
                    Vector2D_sub(PObj.direction, lastVertex);

                    Vector2D_normalize(PObj.direction);
                    Vector2D_setTo2(PObj.normal, PObj.direction);
                    Vector2D_normal(PObj.normal);

                }

                if ((m_flag & 2) == 0) {
                    PObj = new PhysicalObject(16, null);
                    PObj.setPosition(posX << 14, -posY << 14);
                    PhysicalObject.PhysicEngine_CushionsVertex[m_nVertex++] = PObj;
                }

                if ((m_flag & 1) != 0) {
                    lastVertex = null;
                } else {
                    lastVertex = new2_Vector2D(posX << 14, -posY << 14);
                }
                PObj.m_type = type;

                object++;

                if (object >= nObjects) {
                    object = -1;
                    nStartOffset = 0;
                }
                return object;
            }

            PhysicalObject PTmp = PObj;
            // Only types 0..15 reach here with PObj set.
            PObj.m_animObject = AObj;
            PObj.m_type = type;

            // Objects are appended at the tail, g_pCurrentActor, so the list keeps load order with
            // Scene_object as its head.
            if (g_pCurrentActor == null) {
                Scene_object = PObj;
                g_pCurrentActor = Scene_object;
                PObj._pNext = null;
            } else {
                g_pCurrentActor._pNext = PObj;
                PObj._pNext = null;
                g_pCurrentActor = PObj;
            }

            switch (type) {
                case 0:
                    m_pCueBall = PObj;
                    break;
                case 8:
                    m_pEightBall = PObj;
                    break;
            }
        }

        data = null;
        a++;
        if (a >= nObjects) {
            a = -1;
            nStartOffset = 0;
        }

        return a;
    }

    /**
     * Takes every listed object out of physics and drawing without unlinking it, so Scene_Refresh
     * can still find it by type.
     */
    static void Scene_Clear() {
        PhysicalObject PTmp = Scene_object;

        while (PTmp != null) {
            // Desactive du PE la balle
            PTmp.bDesactivated = true;
            PTmp.m_inactive = true;

            PTmp.m_animObject.removeFromDrawList();

            PTmp = PTmp._pNext;
        }
    }

    /**
     * Resets listed objects to the positions in the given scene resource. Each record is matched
     * to the first listed object of the same type, so every type in the resource must be in the
     * list.
     */
    static void Scene_Refresh(int resource) {

        PhysicalObject PTmp = Scene_object;

        while (PTmp != null) {
            // Desactive du PE la balle
            PTmp.bDesactivated = true;
            PTmp.m_inactive = true;

            PTmp.m_animObject.removeFromDrawList();

            PTmp = PTmp._pNext;
        }

        int scene_position = 0;
        RM_Load(resource);
        RM_Synchronize(-1);
        byte[] entry_data = RM_GetResource_Array_Byte(resource);

        //Initialisation LevelInfo
        int i;
        int nb_objects = entry_data[scene_position++] & 255;

        //Initialisation des paramètres pour les objets animés
        int params_offset = scene_position + nb_objects * 7;

        for (i = 0; i < nb_objects; i++) {
            byte action = entry_data[scene_position + nb_objects * 1];
            byte type = entry_data[scene_position + nb_objects * 2];
            int posX = (int) (entry_data[scene_position + nb_objects * 3] & 255) | (int) ((entry_data[scene_position + nb_objects * 4] & 255) << 8);
            int posY = (int) (entry_data[scene_position + nb_objects * 5] & 255) | (int) ((entry_data[scene_position + nb_objects * 6] & 255) << 8);

            ++scene_position;

            PhysicalObject ball;

            // recherche l'objet de ce type
            for (ball = Scene_object; ball.m_type != type; ball = ball._pNext)
                ;

            ball.m_inactive = false;


            ball.pPocketCollide = null;
            ball.m_timeAnimBallInPocket = 3;

            if  (type != 25 && type != 26) {
                // position de l'anim de la remise en place de la balle
                ball.m_animObject.nCurrentAction = action;
                ball.m_animObject.nScreenPosX = posX;
                ball.m_animObject.nScreenPosY = posY;
                ball.m_animObject.nCurrentFrame = 0;
                ball.m_animObject.nFrameTick = 0;
                ball.m_animObject.nNextAction = -1;
            }

            if (type >= 0 && type <= 15) {
                // Repositionne la balle
                ball.setPosition(posX << 14, -posY << 14);
                Vector2D_setTo3(ball.point0, posX << 14, -posY << 14);

                // Rajoute au moteur physique
                ball.bDesactivated = false;
            }

            // Init
            ball.update();

        }

        entry_data = null;
    }

    static boolean IsActiveBallNotCueBall(PhysicalObject pBall) {
        return (pBall.type == 1 && !pBall.bDesactivated && pBall != m_pCueBall);
    }

    static boolean Game_FlagBallsOutOfTable() {
        boolean flag = false;

        for (int i = 15; i >= 0; i--) {

            if (((m_nBallsToSpot >> i) & 1) == 0 && m_pBalls[i].pPocketCollide == null) {

                // Bounds are in 14-bit fixed point: x from 19 to 129 and screen y from 16 to 242
                // pixels, with the ball radius 69632 = 4.25. y is negated back to screen
                // direction.
                PhysicalObject pBall = m_pBalls[i];

                // ball (radius 69632 in 14-bit fixed point) outside the table bounds
                if (pBall.x + 69632 < 311296 ||
                        pBall.x - 69632 > 2113536 ||
                        -pBall.y + 69632 < 262144 ||
                        -pBall.y - 69632 > 3964928) {
                    // The cue ball goes in hand. With rule flag 0x1000 set, it is not queued for
                    // respotting.
                    if (i == 0) {
                        m_bCueBallInHand = true;
                        m_bBallHasBeenPlace = false;
                        if ((m_nRulesResultFlag & 0x1000) != 0) {
                            flag = false;
                            continue;
                        }
                    }
                    // Bit i of m_nBallsToSpot marks ball i.
                    m_nBallsToSpot |= (1 << i);
                    m_bRespotBall = true;
                    flag = true;
                }
            }
        }

        return flag;
    }

}
