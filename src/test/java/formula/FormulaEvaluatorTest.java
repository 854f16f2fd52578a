/*
 * Tests a formula evaluated over named raster layers. validate leaves the errors null for a valid
 * formula and otherwise collects integer codes, and calculate writes one float per node to a
 * temporary file that the test reads back and deletes. The three failure cases check the code that
 * an unknown name, a leading minus and a trailing operator each yield.
 */
package formula;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.grid.io.GridFileWriter;
import contour.ElevationGrid;
import java.io.File;
import java.util.Vector;
import javax.swing.JProgressBar;
import org.junit.jupiter.api.Test;
import profile.GridView;

class FormulaEvaluatorTest {

    /**
     * A layer is a 2 x 2 node grid over 0..10 in x and y, and its name is the operand a formula
     * uses.
     */
    private static GridView layer(String name, float[] values) {
        GridView view = new GridView(name);
        view.setGrid(new ElevationGrid(new float[] {0, 10}, new float[] {0, 10}, 0, 0, values));
        return view;
    }

    @Test
    void rasterFormulaIsEvaluatedCellByCell() {
        GridView a = layer("A", new float[] {1, 2, 3, 4});
        GridView b = layer("B", new float[] {10, 20, 30, 40});
        Vector sources = new Vector();
        sources.add(a);
        sources.add(b);
        // The nanoTime suffix gives each run its own output name.
        String name = "formulaTest" + System.nanoTime();
        FormulaEvaluator evaluator = new FormulaEvaluator(name, a.getGrid(), null, "(A + B * 2) - sqrt[A]", sources);
        evaluator.validate();
        assertNull(evaluator.getErrors(), String.valueOf(evaluator.getErrors()));
        evaluator.calculate(new JProgressBar());
        // The four floats read back match the four nodes of each source layer, in node order.
        float[] result = GridFileWriter.readFloatArray(evaluator.tempPath, 4);
        new File(evaluator.tempPath).delete();
        float[] expected = new float[4];
        for (int i = 0; i < 4; i++) {
            float va = a.getGrid().getRawValues()[i], vb = b.getGrid().getRawValues()[i];
            // For node 0: 1 + 10 * 2 - sqrt(1) = 20.
            expected[i] = (float) (va + vb * 2 - Math.sqrt(va));
        }
        assertArrayEquals(expected, result, 1e-4f);
    }

    @Test
    void unknownOperandIsReported() {
        GridView a = layer("A", new float[] {1, 2, 3, 4});
        Vector sources = new Vector();
        sources.add(a);
        FormulaEvaluator evaluator = new FormulaEvaluator("bad", a.getGrid(), null, "A + C", sources);
        evaluator.validate();
        // No source layer is named C, and the test expects code 3 among the errors.
        assertTrue(evaluator.getErrors().contains(Integer.valueOf(3)));
    }

    @Test
    void leadingMinusBeforeANameIsReported() {
        GridView a = layer("A", new float[] {1, 2, 3, 4});
        Vector sources = new Vector();
        sources.add(a);
        FormulaEvaluator evaluator = new FormulaEvaluator("negative", a.getGrid(), null, "-A", sources);
        evaluator.validate();
        // A minus with no left operand must yield code 4, and the message passed to the assertion
        // names the failure of taking -A as A.
        assertNotNull(evaluator.getErrors(), "the minus was dropped and -A taken as A");
        assertTrue(evaluator.getErrors().contains(Integer.valueOf(4)));
    }

    @Test
    void trailingOperatorIsReported() {
        GridView a = layer("A", new float[] {1, 2, 3, 4});
        Vector sources = new Vector();
        sources.add(a);
        FormulaEvaluator evaluator = new FormulaEvaluator("open", a.getGrid(), null, "A +", sources);
        evaluator.validate();
        assertNotNull(evaluator.getErrors(), "the + was dropped and A + taken as A");
        // A dangling + yields the same code 4 as the leading minus.
        assertTrue(evaluator.getErrors().contains(Integer.valueOf(4)));
    }
}
