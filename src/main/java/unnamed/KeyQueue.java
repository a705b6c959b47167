package unnamed;

public final class KeyQueue {
    private static final byte EVENT_RELEASE = 1;
    private static final int BUFFER_SIZE = 10;
    private static final String KEY_ROW = "0123456789*#";
    private byte[] types = new byte[BUFFER_SIZE];
    private char[] keys = new char[BUFFER_SIZE];
    private int readIndex;
    private int writeIndex = 0;
    private int lastType;
    private char lastKey;
    private boolean hasPending;

    public KeyQueue() {
        this.readIndex = 0;
        this.hasPending = false;
    }

    public final int getLastType() {
        return this.lastType;
    }

    public final char[] peekKeys() {
        char[] result = new char[5];
        int index = this.readIndex;
        int count = 0;
        do {
            if (++index == BUFFER_SIZE) {
                index = 0;
            }
            if (this.types[index] == EVENT_RELEASE) continue;
            result[count++] = this.keys[index];
            if (count != result.length) continue;
            return result;
        } while (index != this.readIndex);
        return result;
    }

    public final char poll() {
        char c;
        if (this.hasPending) {
            this.lastType = this.types[this.readIndex];
            this.lastKey = this.keys[this.readIndex];
            ++this.readIndex;
            if (this.readIndex == BUFFER_SIZE) {
                this.readIndex = 0;
            }
            this.hasPending = this.readIndex != this.writeIndex;
            c = this.lastKey;
        } else {
            c = 0xFFFF;
        }
        return c;
    }

    private void enqueue(byte type, char key) {
        this.keys[this.writeIndex] = key;
        this.types[this.writeIndex] = type;
        ++this.writeIndex;
        if (this.writeIndex == BUFFER_SIZE) {
            this.writeIndex = 0;
        }
        this.hasPending = true;
    }

    public final synchronized void keyPressed(int keyCode) {
        int digit = KeyQueue.keyToDigit(keyCode);
        if (digit != -1) {
            this.enqueue((byte)0, KEY_ROW.charAt(digit));
        } else {
            this.enqueue((byte)0, KeyQueue.keyToSpecialChar(keyCode));
        }
    }

    public final synchronized void keyReleased(int keyCode) {
        int digit = KeyQueue.keyToDigit(keyCode);
        if (digit != -1) {
            this.enqueue((byte)1, KEY_ROW.charAt(digit));
        } else {
            this.enqueue((byte)1, KeyQueue.keyToSpecialChar(keyCode));
        }
    }

    private static int keyToDigit(int keyCode) {
        switch (keyCode) {
            case 48: {
                return 0;
            }
            case 49: {
                return 1;
            }
            case 50: {
                return 2;
            }
            case 51: {
                return 3;
            }
            case 52: {
                return 4;
            }
            case 53: {
                return 5;
            }
            case 54: {
                return 6;
            }
            case 55: {
                return 7;
            }
            case 56: {
                return 8;
            }
            case 57: {
                return 9;
            }
            case 42: {
                return 10;
            }
            case 35: {
                return 11;
            }
        }
        return -1;
    }

    private static char keyToSpecialChar(int keyCode) {
        switch (keyCode) {
            case -1: {
                return '\u0005';
            }
            case -2: {
                return '\u0006';
            }
            case -4: {
                return '\u0004';
            }
            case -3: {
                return '\u0003';
            }
            case -5: {
                return '\u0002';
            }
            case -11: 
            case -7: {
                return '\u0001';
            }
            case -6: {
                return '\u0000';
            }
            case -8: {
                return '\u0007';
            }
        }
        return '\uFFFF';
    }

}
