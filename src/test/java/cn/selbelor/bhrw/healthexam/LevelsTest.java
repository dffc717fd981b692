package cn.selbelor.bhrw.healthexam;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LevelsTest {
    @Test
    public void eachLevelTurnsAtItsThresholds() {
        assertEquals(0, GlucoseLevel.getLevel(6.0f, true));
        assertEquals(1, GlucoseLevel.getLevel(6.1f, true));
        assertEquals(2, GlucoseLevel.getLevel(7.0f, true));
        assertEquals(0, GlucoseLevel.getLevel(7.7f, false));
        assertEquals(1, GlucoseLevel.getLevel(7.8f, false));
        assertEquals(2, GlucoseLevel.getLevel(11.1f, false));
        assertEquals(1, GlucoseLevel.getLevel(3.8f, true));
        assertEquals("注意", GlucoseLevel.getLabel(3.8f, false));

        assertEquals(0, BloodPressureLevel.getLevel(120, 80));
        assertEquals(1, BloodPressureLevel.getLevel(121, 80));
        assertEquals(1, BloodPressureLevel.getLevel(120, 81));
        assertEquals(1, BloodPressureLevel.getLevel(89, 70));
        assertEquals(2, BloodPressureLevel.getLevel(140, 70));
        assertEquals(2, BloodPressureLevel.getLevel(110, 90));

        assertEquals(2, BodyTempRange.getLevel(35.9f));
        assertEquals(0, BodyTempRange.getLevel(36.0f));
        assertEquals(0, BodyTempRange.getLevel(37.5f));
        assertEquals(1, BodyTempRange.getLevel(37.6f));
        assertEquals("偏低", BodyTempRange.getLabel(35.0f));

        assertEquals(0, CreatinineLevel.getLevel(106f));
        assertEquals(1, CreatinineLevel.getLevel(106.1f));
        assertEquals(2, CreatinineLevel.getLevel(178f));

        assertEquals(0, BloodsedimentationRange.getLevel(20f));
        assertEquals(1, BloodsedimentationRange.getLevel(20.1f));
        assertEquals(2, BloodsedimentationRange.getLevel(50.1f));

        assertEquals(2, Complementc3Level.getLevel(599.9f));
        assertEquals(1, Complementc3Level.getLevel(600f));
        assertEquals(0, Complementc3Level.getLevel(900f));
        assertEquals(0, Complementc3Level.getLevel(1800f));
        assertEquals(1, Complementc3Level.getLevel(1800.1f));

        assertEquals(2, Complementc4Level.getLevel(49.9f));
        assertEquals(1, Complementc4Level.getLevel(99.9f));
        assertEquals(0, Complementc4Level.getLevel(400f));
        assertEquals(1, Complementc4Level.getLevel(400.1f));

        assertEquals(0, DsdnaLevel.getLevel(99.9f));
        assertEquals(1, DsdnaLevel.getLevel(200f));
        assertEquals(2, DsdnaLevel.getLevel(200.1f));

        float[] grades = { 0.0f, 0.1f, 0.2f, 1.0f, 2.0f, 4.0f };
        for (int level = 0; level < grades.length; level++)
            assertEquals(level, UrineproteinLevel.getLevel(grades[level]));
        assertEquals(4, UrineproteinLevel.getLevel(3.9f));
        assertEquals("++++", UrineproteinLevel.getLabel(9.9f));

        assertEquals(0, DropDegreesLevel.getLevel(79));
        assertEquals(1, DropDegreesLevel.getLevel(80));
        assertEquals(2, DropDegreesLevel.getLevel(320));
        assertEquals("注意", DropDegreesLevel.getLabel(160f));

        assertEquals(0, BodyFluidLevel.getLevel(300, 0));
        assertEquals(1, BodyFluidLevel.getLevel(0, 0));
        assertEquals("阴性", AnaRange.getLabel(0));
        assertEquals("阳性", AnaRange.getLabel(1));

        assertEquals("#4caf50", ColorUtil.getColor(0));
        assertEquals("#ff9800", ColorUtil.getColor(1));
        assertEquals("#f44336", ColorUtil.getColor(5));
    }
}
