/**
 * Represents a 3×3 matrix in 16.16 fixed point, where 65536 stands for 1.0, and multiplies it with
 * matrices and vectors. Each term is shifted right by 16 straight after its multiply, so each term
 * is truncated on its own rather than the sum; 0.5 × 0.5 gives 32768 × 32768 >> 16 = 16384, which
 * is 0.25. multiplyInPlace overwrites the receiver, while transposed and the static methods return
 * new objects.
 */
public final class Matrix3
{
    // 16.16 fixed-point entries; row r is stored at indices r, r + 3 and r + 6
    public long elements[];

    public Matrix3()
    {
        elements = new long[9];
    }

    public Matrix3(Matrix3 other)
    {
        this();
        elements[0] = other.elements[0];
        elements[3] = other.elements[3];
        elements[6] = other.elements[6];
        elements[1] = other.elements[1];
        elements[4] = other.elements[4];
        elements[7] = other.elements[7];
        elements[2] = other.elements[2];
        elements[5] = other.elements[5];
        elements[8] = other.elements[8];
    }

    public Matrix3(long m00, long m01, long m02, long m10, long m11, long m12, long m20, long m21, long m22)
    {
        this();
        elements[0] = m00;
        elements[3] = m01;
        elements[6] = m02;
        elements[1] = m10;
        elements[4] = m11;
        elements[7] = m12;
        elements[2] = m20;
        elements[5] = m21;
        elements[8] = m22;
    }

    // the constructor takes the entries row by row, so this yields the transpose
    public final Matrix3 transposed()
    {
        return new Matrix3(elements[0], elements[1], elements[2], elements[3], elements[4], elements[5], elements[6], elements[7], elements[8]);
    }

    /**
     * Leaves this equal to this × matrix, with the receiver on the left, and returns this so calls
     * can be chained.
     */
    public final Matrix3 multiplyInPlace(Matrix3 matrix)
    {
        // multiply into a separate matrix so no entry is read after it was overwritten
        Matrix3 product = multiply(this, matrix);
        System.arraycopy(product.elements, 0, elements, 0, 9);
        return this;
    }

    public static Matrix3 multiply(Matrix3 first, Matrix3 second)
    {
        // Entry (i, j) is the sum over k of first(i, k) × second(k, j); the first argument, for
        // example, is first[0]·second[0] + first[3]·second[1] + first[6]·second[2], that is
        // f00·s00 + f01·s10 + f02·s20.
        return new Matrix3((first.elements[0] * second.elements[0] >> 16) + (first.elements[3] * second.elements[1] >> 16) + (first.elements[6] * second.elements[2] >> 16), (first.elements[0] * second.elements[3] >> 16) + (first.elements[3] * second.elements[4] >> 16) + (first.elements[6] * second.elements[5] >> 16), (first.elements[0] * second.elements[6] >> 16) + (first.elements[3] * second.elements[7] >> 16) + (first.elements[6] * second.elements[8] >> 16), (first.elements[1] * second.elements[0] >> 16) + (first.elements[4] * second.elements[1] >> 16) + (first.elements[7] * second.elements[2] >> 16), (first.elements[1] * second.elements[3] >> 16) + (first.elements[4] * second.elements[4] >> 16) + (first.elements[7] * second.elements[5] >> 16), (first.elements[1] * second.elements[6] >> 16) + (first.elements[4] * second.elements[7] >> 16) + (first.elements[7] * second.elements[8] >> 16), (first.elements[2] * second.elements[0] >> 16) + (first.elements[5] * second.elements[1] >> 16) + (first.elements[8] * second.elements[2] >> 16), (first.elements[2] * second.elements[3] >> 16) + (first.elements[5] * second.elements[4] >> 16) + (first.elements[8] * second.elements[5] >> 16), (first.elements[2] * second.elements[6] >> 16) + (first.elements[5] * second.elements[7] >> 16) + (first.elements[8] * second.elements[8] >> 16));
    }

    public static Vector3 transformPoint(Matrix3 matrix, Vector3 vector)
    {
        // Treats the vector as a column on the right, so x' = m00·x + m01·y + m02·z, read from
        // indices 0, 3 and 6.
        return new Vector3((matrix.elements[0] * vector.x >> 16) + (matrix.elements[3] * vector.y >> 16) + (matrix.elements[6] * vector.z >> 16), (matrix.elements[1] * vector.x >> 16) + (matrix.elements[4] * vector.y >> 16) + (matrix.elements[7] * vector.z >> 16), (matrix.elements[2] * vector.x >> 16) + (matrix.elements[5] * vector.y >> 16) + (matrix.elements[8] * vector.z >> 16), 0);
    }

    public static Vector3 transformRowVector(Vector3 vector, Matrix3 matrix)
    {
        // Treats the vector as a row on the left, so x' = x·m00 + y·m10 + z·m20 from indices 0, 1
        // and 2; this equals transformPoint with the transposed matrix.
        return new Vector3((vector.x * matrix.elements[0] >> 16) + (vector.y * matrix.elements[1] >> 16) + (vector.z * matrix.elements[2] >> 16), (vector.x * matrix.elements[3] >> 16) + (vector.y * matrix.elements[4] >> 16) + (vector.z * matrix.elements[5] >> 16), (vector.x * matrix.elements[6] >> 16) + (vector.y * matrix.elements[7] >> 16) + (vector.z * matrix.elements[8] >> 16), 0);
    }
}
