/*
 * Removes screen-space overlaps from a list of 3D triangles. Each triangle is flattened onto the
 * xy plane by a matrix that zeroes z, and every pair is tested for overlap. When two projections
 * are equal, the one farther from the camera is dropped; otherwise the larger is split into
 * pieces. clip picks the splitting routine by how the smaller projection meets the larger: fully
 * inside it, with one vertex inside, or with an edge passing through. The pieces are lifted back
 * to 3D through barycentric coordinates on the source triangle, and a static counter shared by
 * every instance caps the rescans.
 */
package org.gardaria.svg;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.GdxNativesLoader;

import java.util.ArrayList;
import java.util.Arrays;

public class MeshBuilder {

    /**
     * Only read when two faces project identically, to keep whichever face is nearer; it must be
     * set before scanMesh reaches that case.
     */
    private ProjectionCamera camera;
    /**
     * scanMesh runs the non-overlap pass only when handed this very list instance (reference
     * equality).
     */
    private ArrayList<Triangle> faces;
    /**
     * Appended to by removeNonOverlappingTriangles and never cleared here, so repeated passes add
     * the same faces again.
     */
    private ArrayList<Triangle> clipped = new ArrayList<Triangle>();

    static {
        // Loads the libGDX native libraries once, when the class is first initialised, ahead of
        // the static matrix below.
        GdxNativesLoader.load();
    }

    // Drops the z coordinate, projecting onto the screen plane
    public static Matrix4 toScreenSpace;

    static {

        // Zero translation, identity rotation and scale (1,1,0) map (x,y,z) to (x,y,0), e.g.
        // (342.39,250.14,-8.40) becomes (342.39,250.14,0).
        toScreenSpace = new Matrix4(new Vector3(), new Quaternion(), new Vector3(1, 1, 0));
    }

    /**
     * Rescan budget shared by all builders. Every recursive scanMesh call pre-increments it and
     * stops once it reaches 4000; setFaces resets it.
     */
    public static int index = 0;

    /**
     * Mutates the given list in place: it drops faces with invalid projections, handles the first
     * overlapping pair it finds, then restarts on the whole list. It stops when a full pass sees
     * no overlap or the budget runs out.
     */
    public void scanMesh(ArrayList<Triangle> faces) {

        if (faces == this.faces)
            removeNonOverlappingTriangles();

        ArrayList<Triangle> badTriangles = new ArrayList<Triangle>();

        // Invalid faces are gathered first and removed after the loop, because removing from an
        // ArrayList inside a for-each over it throws ConcurrentModificationException.
        for (Triangle face : faces)
            if (!face.cpy().transform(toScreenSpace).isValid())
                badTriangles.add(face);
        if (badTriangles.size() > 0) {
            faces.removeAll(badTriangles);
        }

        // Stays true only if both loops finish without touching the list. Any change sets it false
        // and breaks out, since the list was modified under the iterators.
        boolean end = true;
        for (Triangle face : faces) {

            Triangle inScreenFace = face.cpy().transform(toScreenSpace);
            if (!inScreenFace.isValid())
                continue;

            for (Triangle faceX : faces) {

                // Reference comparison, so a face is never tested against itself, while an equal
                // but distinct face still is.
                if (faceX == face)
                    continue;

                Triangle inScreenFaceX = faceX.cpy().transform(toScreenSpace);
                if (!inScreenFaceX.isValid())
                    continue;

                if (inScreenFaceX.overlap(inScreenFace)) {
                    
                    System.err.println(SvgPrinter.writeTriangle(inScreenFace));
                    System.err.println(SvgPrinter.writeTriangle(inScreenFaceX));

                    // Equal projections cannot be split, so only the nearer face survives: with
                    // d0=5 and d1=8, faceX is removed. The immediate break leaves the loop that
                    // was just invalidated.
                    if (inScreenFaceX.equals(inScreenFace)) {

                        float d0 = face.getIsocenter().dst(camera.getPosition());
                        float d1 = faceX.getIsocenter().dst(camera.getPosition());

                        Triangle toRemove = d0 < d1 ? faceX : face;
                        faces.remove(toRemove);

                        end = false;

                        break;
                    }

                    // Null means no splitting routine applied, and the pair is then left as it is.
                    Triangle[] slices = clip(face, faceX);

                    float faceArea = inScreenFace.getArea();
                    float faceXArea = inScreenFaceX.getArea();

                    // The face with the smaller projected area stays whole and the slices replace
                    // the other: areas 10 and 40 keep the 10 one. A tie keeps faceX.
                    Triangle toKeep = faceArea < faceXArea ? face : faceX;

                    if (slices != null) {
                        faces.remove(face);
                        faces.remove(faceX);

                        // The slices and the kept face are rescanned as their own list. That list
                        // is not this.faces, so the non-overlap pass is skipped, and the result is
                        // merged back afterwards.
                        ArrayList<Triangle> subList = new ArrayList<Triangle>();
                        subList.addAll(Arrays.asList(slices));
                        subList.add(toKeep);

                        if (++index < 4000)
                            scanMesh(subList);
                        faces.addAll(subList);
                    } else {
                        System.out.println("ita7chalna!");
                        // Moves on to the next candidate partner of the same face, with the list
                        // unchanged.
                        continue;
                    }

                    end = false;
                    break;
                }
            }
            if (!end)
                break;
        }

        // Restarts the full pairwise search on the modified list, charging the shared budget
        // again.
        if (!end && ++index < 4000)
            scanMesh(faces);
    }

    /**
     * Reads this.faces, not a parameter, and copies into clipped every face whose projection
     * overlaps no other. faces itself is left unchanged. The cost is quadratic in the face count.
     */
    public void removeNonOverlappingTriangles() {
        for (Triangle face : faces) {
            boolean overlaps = false;
            Triangle inScreenFace = face.cpy().transform(toScreenSpace);

            for (Triangle faceX : faces) {
                if (face == faceX)
                    continue;

                Triangle inScreenFaceX = faceX.cpy().transform(toScreenSpace);

                if (inScreenFace.overlap(inScreenFaceX)) {
                    overlaps = true;
                    break;
                }
            }

            if (!overlaps)
                clipped.add(face);
        }
    }

    /**
     * Writes each current face as SVG to standard output.
     */
    public void print() {
        for (Triangle t : faces)
            System.out.println(SvgPrinter.writeTriangle(t));
    }

    /**
     * Compares projected areas to find the larger and smaller triangle; a tie makes the concurrent
     * face the large one. The ancestor variables carry the matching unprojected faces, which the
     * pieces are built from.
     */
    private Triangle[] clip(Triangle face, Triangle concurrent) {

        Triangle t0 = face.cpy().transform(toScreenSpace);
        Triangle t1 = concurrent.cpy().transform(toScreenSpace);

        Triangle large = t0.getArea() > t1.getArea() ? t0 : t1;
        Triangle largeAncestor = large == t0 ? face : concurrent;
        Triangle small = large == t0 ? t1 : t0;
        Triangle smallAncestor = largeAncestor == face ? concurrent : face;

        Triangle[] clips = null;

        if (large.contains(small, true))
            clips = triangleInsideTriangle(large, small, largeAncestor, smallAncestor);
        else {
            // Takes the first edge of the small triangle that neither lies inside the large one
            // nor is tangent to it. One crossing means an endpoint is inside, and V1 is chosen if
            // it is contained, otherwise V0. Two crossings mean the edge passes through. Null is
            // returned if no edge qualifies.
            for (LineSegment edge : small.getEdges()) {
                if (!large.contains(edge) && !large.isTangent(edge)) {
                    ArrayList<Vector3> intersection = large.intersect(edge);
                    if (intersection.size() == 1) {

                        Vector3 vertexIn = edge.getV0();

                        if (large.contains(edge.getV1(), true))
                            vertexIn = edge.getV1();

                        clips = vertexInsideTriangle(large, edge, vertexIn, largeAncestor, smallAncestor);
                        break;
                    } else if (intersection.size() == 2) {
                        clips = edgeCutThroughTriangle(large, edge, largeAncestor, smallAncestor);
                        break;
                    }
                }
            }
        }
        return clips;
    }

    /**
     * Splits the ancestor along the projected cut. If a cut point hits a vertex, the result is two
     * triangles; otherwise it is a quadrilateral plus a corner triangle. An empty array is
     * returned unless the cut meets the triangle at exactly two points.
     */
    public static Triangle[] edgeCutThroughTriangle(Triangle triangle, LineSegment cut, Triangle ancestor, Triangle cutAncestor) {

        ArrayList<Vector3> cutPoints = triangle.intersect(cut);
        if (cutPoints.size() != 2)
            return new Triangle[0];

        Vector3 triangleVertex = null;
        // If both cut points are vertices, the second one wins.
        if (triangle.hasVertex(cutPoints.get(0)))
            triangleVertex = cutPoints.get(0);
        if (triangle.hasVertex(cutPoints.get(1)))
            triangleVertex = cutPoints.get(1);

        if (triangleVertex != null) {

            Vector3 secondCutPoint = triangleVertex == cutPoints.get(0) ? cutPoints.get(1) : cutPoints.get(0);

            ArrayList<Vector3> triangleWings = new ArrayList<Vector3>();
            triangleWings.addAll(Arrays.asList(triangle.getVertices()));

            // Drops the vertex matching the cut vertex within a tolerance of 1 per component,
            // leaving the two wing vertices. The break is required because the list is modified
            // inside its own for-each.
            for (Vector3 vertex : triangleWings)
                if (vertex.epsilonEquals(triangleVertex, 1)) {
                    triangleWings.remove(vertex);
                    break;
                }

            Vector3 v = ancestor.getEquivalentVertex(triangleVertex, toScreenSpace);

            // The barycentric weights of the projected point, applied to the ancestor, give the
            // matching 3D point: weights (0.5,0.5,0) map an edge midpoint to the 3D edge midpoint.
            Vector3 cutPoint = ancestor.getPointFromBarycentricCoords(triangle.getBarycentricCoords(secondCutPoint));

            Triangle t0 = null;
            // If this constructor throws, the message is printed and index 0 of the returned array
            // is null.
            try {
                t0 = new Triangle(v, cutPoint, ancestor.getEquivalentVertex(triangleWings.get(0), toScreenSpace), ancestor.getColor());
            } catch (Exception e) {
                System.out.println("ita7chalna!!!");
            }

            Triangle t1 = new Triangle(v, cutPoint, ancestor.getEquivalentVertex(triangleWings.get(1), toScreenSpace), ancestor.getColor());

            return new Triangle[] { t0, t1 };

        } else {
            // The cut crosses two edges, so the one touching neither cut point bounds the
            // quadrilateral side, and the vertex it lacks is cut off alone.
            LineSegment opposingEdge = null;

            for (LineSegment edge : triangle.getEdges())
                if (!edge.contains(cutPoints.get(0)) && !edge.contains(cutPoints.get(1))) {
                    opposingEdge = edge;
                    break;
                }

            Vector3 c0 = ancestor.getPointFromBarycentricCoords(triangle.getBarycentricCoords(cutPoints.get(0)));
            Vector3 c1 = ancestor.getPointFromBarycentricCoords(triangle.getBarycentricCoords(cutPoints.get(1)));

            LineSegment opposingSeg = ancestor.getEquivalentEdge(opposingEdge, toScreenSpace);

            Triangle t0, t1;
            // The sign of the dot product between the opposing edge direction and c1→c0 decides
            // which end of the opposing edge joins c0 and c1 in t1. t0 and t1 together tile the
            // quadrilateral.
            if (opposingSeg.getDirection(false).dot(c0.cpy().sub(c1)) > 0) {
                t0 = new Triangle(opposingSeg.getV0(), opposingSeg.getV1(), c0, ancestor.getColor());
                t1 = new Triangle(c0, c1, opposingSeg.getV0(), ancestor.getColor());
            } else {
                t0 = new Triangle(opposingSeg.getV0(), opposingSeg.getV1(), c0, ancestor.getColor());
                t1 = new Triangle(c0, c1, opposingSeg.getV1(), ancestor.getColor());
            }

            // Tries V0, V1 and then V2, keeping the first whose 3D vertex is not within 0.01 of
            // either opposing-edge end; that is the cut-off corner.
            Vector3 vr = ancestor.getEquivalentVertex(triangle.getV0(), toScreenSpace);

            if (opposingSeg.startOrEndWith(vr, 0.01f))
                vr = ancestor.getEquivalentVertex(triangle.getV1(), toScreenSpace);

            if (opposingSeg.startOrEndWith(vr, 0.01f))
                vr = ancestor.getEquivalentVertex(triangle.getV2(), toScreenSpace);

            Triangle t2 = new Triangle(c0, c1, vr, ancestor.getColor());

            return new Triangle[] { t0, t1, t2 };
        }
    }

    /**
     * Splits the container's ancestor around x, the inside vertex lifted onto the ancestor by
     * barycentric weights. seg is assumed to cross the boundary once, since only its first
     * intersection is used.
     */
    public static Triangle[] vertexInsideTriangle(Triangle container, LineSegment seg, Vector3 vertex, Triangle containerAncestor,
            Triangle vertexAncestor) {

        Vector3 cutPoint = container.intersect(seg).get(0);

        Vector3 x = containerAncestor.getPointFromBarycentricCoords(container.getBarycentricCoords(vertex));

        // A crossing at a container vertex needs no extra point, so three triangles fan out from x
        // to the three edges.
        if (container.hasVertex(cutPoint)) {
            Vector3 a = containerAncestor.getEquivalentVertex(container.getV0(), toScreenSpace);
            Vector3 b = containerAncestor.getEquivalentVertex(container.getV1(), toScreenSpace);
            Vector3 c = containerAncestor.getEquivalentVertex(container.getV2(), toScreenSpace);

            Triangle t0 = new Triangle(x, a, b, containerAncestor.getColor());
            Triangle t1 = new Triangle(x, b, c, containerAncestor.getColor());
            Triangle t2 = new Triangle(x, c, a, containerAncestor.getColor());

            return new Triangle[] { t0, t1, t2 };

        } else {
            // Finds the container edge holding the crossing, and returns null if none does.
            LineSegment cutEdge = null;
            for (LineSegment edge : container.getEdges())
                if (edge.contains(cutPoint)) {
                    cutEdge = edge;
                    break;
                }

            if (cutEdge == null) {
                System.out.println("error finding intersection point!");
                return null;
            }

            Vector3 a = containerAncestor.getEquivalentVertex(cutEdge.getV0(), toScreenSpace);
            Vector3 b = containerAncestor.getEquivalentVertex(cutEdge.getV1(), toScreenSpace);
            // Subtracting a and b from the sum of the ancestor's vertices leaves its third vertex:
            // with (0,0,0), (4,0,0), (0,4,0) and a, b as the first two, c=(0,4,0).
            Vector3 c = containerAncestor.getV0().cpy().add(containerAncestor.getV1()).add(containerAncestor.getV2()).sub(a).sub(b);

            Triangle t0 = new Triangle(x, a, c, containerAncestor.getColor());

            Triangle t1 = new Triangle(x, b, c, containerAncestor.getColor());

            Vector3 cut = containerAncestor.getPointFromBarycentricCoords(container.getBarycentricCoords(cutPoint));

            // Triangle x-a-b is split at the crossing point, so the pieces share that point as a
            // vertex instead of having it lie mid-edge.
            Triangle t2 = new Triangle(x, a, cut, containerAncestor.getColor());

            Triangle t3 = new Triangle(x, cut, b, containerAncestor.getColor());

            return new Triangle[] { t0, t1, t2, t3 };

        }
    }

    /**
     * Collects the pieces that fill the container around the contained triangle. For each
     * contained vertex, the first container edge whose endpoints can both be reached without
     * passing through the contained triangle yields two triangles. Each contained edge then yields
     * one triangle per container vertex that passes the same test. All pieces take the container's
     * colour.
     */
    public static Triangle[] triangleInsideTriangle(Triangle container, Triangle contained, Triangle containerAncestor, Triangle smallAncestor) {

        ArrayList<Triangle> triangles = new ArrayList<Triangle>();

        for (Vector3 vertex : contained.getVertices())

            for (LineSegment edge : container.getEdges()) {
                LineSegment seg1 = new LineSegment(vertex, edge.getV0());
                LineSegment seg2 = new LineSegment(vertex, edge.getV1());

                boolean seg1Cond = contained.intersect(seg1) == null;
                // A segment counts as clear when exactly one holds: intersect returned null, or
                // its first hit equals the tested point within 0.001. seg2 uses the
                // single-argument epsilonEquals default tolerance instead.
                seg1Cond ^= contained.intersect(seg1).get(0).epsilonEquals(vertex, 0.001f);

                boolean seg2Cond = contained.intersect(seg2) == null;
                seg2Cond ^= contained.intersect(seg2).get(0).epsilonEquals(vertex);

                // The contained vertex is placed on the container ancestor's plane, so the second
                // triangle below lies in the container's depth while the first keeps the small
                // face's depth.
                Vector3 v = container.getBarycentricCoords(vertex);
                v = containerAncestor.getPointFromBarycentricCoords(v);

                if (seg1Cond && seg2Cond) {

                    triangles.add(new Triangle(containerAncestor.getEquivalentVertex(edge.getV0(), toScreenSpace), containerAncestor.getEquivalentVertex(edge.getV1(), toScreenSpace),
                            smallAncestor.getEquivalentVertex(vertex, toScreenSpace), container.getColor()));

                    triangles.add(new Triangle(containerAncestor.getEquivalentVertex(edge.getV0(), toScreenSpace), containerAncestor.getEquivalentVertex(edge.getV1(), toScreenSpace), v,
                            container.getColor()));

                    // Only the first qualifying edge per contained vertex is used.
                    break;
                }
            }

        for (LineSegment edge : contained.getEdges())
            for (Vector3 vertex : container.getVertices()) {
                LineSegment seg1 = new LineSegment(edge.getV0(), vertex);
                LineSegment seg2 = new LineSegment(edge.getV1(), vertex);

                boolean seg1Cond = contained.intersect(seg1) == null;
                seg1Cond ^= contained.intersect(seg1).get(0).epsilonEquals(vertex, 0.001f);

                boolean seg2Cond = contained.intersect(seg2) == null;
                seg2Cond ^= contained.intersect(seg2).get(0).epsilonEquals(vertex);

                if (seg1Cond && seg2Cond)
                    triangles.add(new Triangle(smallAncestor.getEquivalentVertex(edge.getV0(), toScreenSpace), smallAncestor.getEquivalentVertex(edge.getV1(), toScreenSpace),
                            containerAncestor.getEquivalentVertex(vertex, toScreenSpace), container.getColor()));
            }

        // Returns every collected piece, which may be an empty array.
        return triangles.toArray(new Triangle[0]);

    }

    public ProjectionCamera getCamera() {
        return camera;
    }

    public void setCamera(ProjectionCamera camera) {
        this.camera = camera;
    }

    public ArrayList<Triangle> getFaces() {
        return faces;
    }

    /**
     * Also resets the static budget, which affects every builder, so the next scan starts from
     * zero.
     */
    public void setFaces(ArrayList<Triangle> faces) {
        this.faces = faces;
        index = 0;
    }

    public ArrayList<Triangle> getClipped() {
        return clipped;
    }

    public void setClipped(ArrayList<Triangle> clipped) {
        this.clipped = clipped;
    }

    /**
     * Builds two triangles at slightly different depths whose xy projections overlap, with one
     * vertex nearly shared. It prints the smaller area, resolves the pair with the camera at z=20,
     * and prints the resulting faces as SVG. The same list is passed to setFaces and scanMesh, so
     * the non-overlap pass runs.
     */
    public static void oneVertexInsideOther() {

        Vector3 a = new Vector3(342.39444f, 250.14374f, -8.40242f);
        Vector3 b = new Vector3(345.12634f, 244.78036f, 0);
        Vector3 c = new Vector3(339.4602f, 210.32022f, -8.066323f);

        Vector3 d = new Vector3(342.39444f, 250.14372f, -7.426139f);
        Vector3 e = new Vector3(339.9937f, 217.56084f, -7.239903f);
        Vector3 f = new Vector3(351.19724f, 232.86183f, -7.2127438f);

        Triangle t0 = new Triangle(a, b, c, new Vector3(0, 1, 0));
        Triangle t1 = new Triangle(d, e, f, new Vector3(1, 0, 0));

        float a0 = t0.getArea();
        float a1 = t1.getArea();

        System.out.println(Math.min(a0, a1));

        ProjectionCamera camera = new ProjectionCamera(1, 60, 1, 720);
        camera.setPosition(new Vector3(0, 0, 20));

        MeshBuilder builder = new MeshBuilder();

        ArrayList<Triangle> triangles = new ArrayList<Triangle>();
        triangles.add(t0);
        triangles.add(t1);
        builder.setFaces(triangles);
        builder.setCamera(camera);
        builder.scanMesh(triangles);
        System.out.println("results!");
        builder.print();
    }

    /**
     * Runs the two-triangle demo.
     */
    public static void main(String... args) {

        oneVertexInsideOther();

    }

}
