/*
 * Models an infinite 3D plane as a point plus a normal, tests whether points lie on it, and
 * intersects two planes. The three-vertex constructor leaves the normal unnormalized, so the fixed
 * tolerances in contains and in the parallel test scale with its length. intersects returns the
 * other Plane when the two coincide, a Line when they cross, and null when they are parallel and
 * apart. equals(Plane) compares with tolerance, while equals(Object) and hashCode use exact vector
 * equality.
 */
package org.gardaria.svg;

import com.badlogic.gdx.math.Matrix3;
import com.badlogic.gdx.math.Vector3;

public class Plane {

    private Vector3 point;
    private Vector3 normal;

    public Plane(Vector3 point, Vector3 normal) {
        this.point = point;
        this.normal = normal;
    }

    public Plane(Vector3 vertex0, Vector3 vertex1, Vector3 vertex2) {
        // The normal is the cross product of the two edges leaving vertex0, so its direction
        // follows the vertex winding order.
        this(vertex0, vertex1.cpy().sub(vertex0).crs(vertex2.cpy().sub(vertex0)));
    }

    public boolean contains(Vector3 point) {
        // This is the distance from the plane multiplied by the normal's length, so the tolerance
        // is absolute only for a unit normal.
        if (Math.abs(point.cpy().sub(this.point).dot(normal)) < 1e-4f)
            return true;
        else
            return false;
    }

    public Object intersects(Plane other) {

        // A near-zero cross product means the normals are parallel, so the planes either coincide
        // or never meet.
        if (other.getNormal().cpy().crs(normal).len() < 1e-3f) {
            if (other.contains(point))
                return other;
            else
                return null;
        }

        // nor() normalizes in place, so after this call both planes hold unit normals.
        Vector3 N1 = getNormal().nor();
        Vector3 N2 = other.getNormal().nor();

        Vector3 director = N1.cpy().crs(N2);

        Vector3 thirdEquation = new Vector3();

        if (Math.abs(director.dot(Vector3.Z)) > 0.01)
            thirdEquation.set(0, 0, 1);
        else if (Math.abs(director.dot(Vector3.Y)) > 0.01)
            thirdEquation.set(0, 1, 0);
        else
            thirdEquation.set(1, 0, 0);

        // Matrix3 takes column-major input, so M's rows are N1, N2 and the chosen axis.
        float[] values = { N1.x, N2.x, thirdEquation.x, N1.y, N2.y, thirdEquation.y, N1.z, N2.z, thirdEquation.z };

        Line intersectionLine = null;

        try {
            Matrix3 M = new Matrix3(values);
            Vector3 R = new Vector3(N1.dot(point), N2.dot(other.getPoint()), 0);

            if (Math.abs(M.det()) < 1e-4f)
                return null;

            Vector3 I = R.mul(M.inv());

            intersectionLine = new Line(I, director);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return intersectionLine;

    }

    public boolean equals(Plane other) {
        // Normals pointing in opposite directions still describe the same plane.
        if (normal.epsilonEquals(other.normal, 1e-4f) || normal.epsilonEquals(other.getNormal().cpy().scl(-1), 1e-4f))
            return contains(other.getPoint());
        else
            return false;
    }

    public Vector3 getPoint() {
        return point;
    }

    public void setPoint(Vector3 point) {
        this.point = point;
    }

    public Vector3 getNormal() {
        return normal;
    }

    public void setNormal(Vector3 normal) {
        this.normal = normal;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((normal == null) ? 0 : normal.hashCode());
        result = prime * result + ((point == null) ? 0 : point.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Plane other = (Plane) obj;
        if (normal == null) {
            if (other.normal != null)
                return false;
        } else if (!normal.equals(other.normal))
            return false;
        if (point == null) {
            if (other.point != null)
                return false;
        } else if (!point.equals(other.point))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "Plane [point=" + point + ", normal=" + normal + "]";
    }

    public static void main(String... strings) {
        Plane plane0 = new Plane(new Vector3(5, 5, 0), new Vector3(0, 0, 1));
        Plane plane1 = new Plane(new Vector3(2, 5, 5), new Vector3(1, 0, 0));

        System.out.println(plane0.intersects(plane1));
    }

}
