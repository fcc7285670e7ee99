/*
 * Checks the smoking-mode screens against the stubs' BA: the device's mode lists, building a new
 * mode step by step, editing the mode being run, and the log dialog. Child screens are driven with
 * openChild and back, so the parent pauses and resumes as on a phone. The shared Utils.builderStep
 * and Utils.updateSteps carry an edited step from BuilderStep to its parent. Answers that are not
 * JSON must end in the network-error toast.
 */
package com.example.dimokremotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class ModesTest extends AppTestBase {
    static final String HOT = "Горячее копчение";
    /**
     * A one-step own mode in the device's stored form. It is given to the device through its
     * /addMode answer before the list is opened.
     */
    static final String OWN_FISH = "{\"steps\": 1, \"name\": \"Рыба\", \"1\": {\"name\": \"Дым\", \"type\": 0, \"TK\": 40,"
            + " \"TP\": 25, \"minute\": 30, \"houre\": 2, \"konv\": 1, \"par\": 0, \"dim\": 1, \"stat\": 0, \"prod\": 0}}";

    /**
     * Opens Work locally, then the modes list from its button, built and resumed.
     */
    static ActivityController<ModesDimok> modes() throws InterruptedException {
        Work work = WorkTest.localWork();
        click(work, R.id.button_work_modes);
        return openedController(work, ModesDimok.class);
    }

    @Test
    public void listsStartsAndDeletesTheDevicesModes() throws Exception {
        ba().answer("/addMode", json(OWN_FISH));
        ModesDimok modes = modes().get();
        ListView standard = modes.findViewById(R.id.listView_modes_standart);
        ListView own = modes.findViewById(R.id.listView_modes_my);
        // The two lists come from separate requests, so the test waits for both counts.
        waitFor("both lists", () -> standard.getCount() == 2 && own.getCount() == 1);
        assertTrue(rows(standard).contains(HOT + ", этапов: 3"));
        assertEquals(List.of("Рыба, этапов: 1"), rows(own));

        // Deleting an own mode on the device closes the list, which is why each later step opens a
        // fresh one.
        assertTrue(longTapRow(own, 0));
        press(AlertDialog.BUTTON_POSITIVE);
        waitFor("the own mode removed", () -> ba().myModes.isEmpty());
        assertTrue(modes.isFinishing());

        modes = modes().get();
        ListView standardAgain = modes.findViewById(R.id.listView_modes_standart);
        waitFor("the standard list", () -> standardAgain.getCount() == 2);
        // The row is found by its text because the standard list's order is not fixed.
        tapRow(standardAgain, rows(standardAgain).indexOf(HOT + ", этапов: 3"));
        // Starting a mode sets the device's mode name and working flag, and the list closes.
        waitFor("the mode started", () -> HOT.equals(ba().regim));
        assertEquals(1, ba().isWork);
        assertTrue(modes.isFinishing());

        modes = modes().get();
        click(modes, R.id.floatingActionButton_modes_add);
        // The add button opens the new-mode builder and closes the list.
        assertEquals(builderNewMode.class.getName(), shadowOf(modes).getNextStartedActivity().getComponent().getClassName());
        assertTrue(modes.isFinishing());
    }

    @Test
    public void overTheInternetNothingIsFetchedAndAddOnlyToasts() throws Exception {
        // The device has an own mode, yet both lists stay empty after 300 ms: over the internet no
        // list is fetched.
        ba().answer("/addMode", json(OWN_FISH));
        Work work = WorkTest.internetWork();
        click(work, R.id.button_work_modes);
        ModesDimok modes = opened(work, ModesDimok.class);
        settle(300);
        assertEquals(0, ((ListView) modes.findViewById(R.id.listView_modes_standart)).getCount());
        assertEquals(0, ((ListView) modes.findViewById(R.id.listView_modes_my)).getCount());
        click(modes, R.id.floatingActionButton_modes_add);
        assertEquals("Не доступно через интернет", toast());
        assertNull(shadowOf(modes).getNextStartedActivity());
    }

    /**
     * Modes list, then the add button, then the new-mode builder.
     */
    static ActivityController<builderNewMode> newMode() throws InterruptedException {
        ActivityController<ModesDimok> modes = modes();
        click(modes.get(), R.id.floatingActionButton_modes_add);
        return openedController(modes.get(), builderNewMode.class);
    }

    /** The add button, then the step editor: named, saved or cancelled, and closed. */
    static ActivityController<BuilderStep> addStep(ActivityController<builderNewMode> newMode, String name, boolean save) {
        click(newMode.get(), R.id.button_addStep);
        ActivityController<BuilderStep> step = openChild(newMode, BuilderStep.class);
        ((EditText) step.get().findViewById(R.id.editText_bs_nameStep)).setText(name);
        click(step.get(), save ? R.id.button_bs_ok : R.id.button_bs_no);
        back(newMode, step);
        return step;
    }

    @Test
    public void aNewModeTakesUpToTenStepsRenumbersOnDeleteAndIsSentUnderAGoodName() throws Exception {
        ActivityController<builderNewMode> newMode = newMode();
        ListView steps = newMode.get().findViewById(R.id.listView_steps);
        addStep(newMode, "Сушка", true);
        // A cancelled step adds no row.
        addStep(newMode, "Лишний", false);
        assertEquals(List.of("Этап 1: Сушка"), rows(steps));
        for (int i = 2; i <= 10; i++) addStep(newMode, "Этап" + i, true);
        assertEquals(10, steps.getCount());
        // At ten steps the add button neither opens the editor nor adds a row.
        click(newMode.get(), R.id.button_addStep);
        assertEquals(10, steps.getCount());
        assertNull(shadowOf(newMode.get()).getNextStartedActivity());
        tapRow(steps, 0);
        // Opening an existing step and cancelling leaves its row and the count as they were.
        ActivityController<BuilderStep> cancelled = openChild(newMode, BuilderStep.class);
        click(cancelled.get(), R.id.button_bs_no);
        back(newMode, cancelled);
        assertEquals(10, steps.getCount());
        assertEquals("Этап 1: Сушка", steps.getItemAtPosition(0).toString());

        // Removing row 1 renumbers the rest: the step named Этап3 becomes Этап 2, and the last of
        // nine reads Этап 9: Этап10.
        assertTrue(longTapRow(steps, 1));
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(9, steps.getCount());
        assertEquals("Этап 2: Этап3", steps.getItemAtPosition(1).toString());
        assertEquals("Этап 9: Этап10", steps.getItemAtPosition(8).toString());

        EditText name = newMode.get().findViewById(R.id.editText_nameNewRegim);
        // The name is 22 characters, over the 20 allowed.
        name.setText("Очень длинное название");
        click(newMode.get(), R.id.button_AddMode_API);
        assertEquals("Название не может быть\n больше 20 символов", toast());
        name.setText("Сало");
        // While the device reports a running mode, adding is refused.
        ba().answer("/startStandartMode", json("{\"name\": \"" + HOT + "\"}"));
        click(newMode.get(), R.id.button_AddMode_API);
        waitForToast("Нельзя добавить\nИдет приготовление");
        // An empty answer to /stopKopch makes the device report nothing running, so the same send
        // now succeeds.
        ba().answer("/stopKopch", new JsonObject());
        click(newMode.get(), R.id.button_AddMode_API);
        waitForToast("Успех");
        JsonObject sent = ba().myModes.get("Сало");
        // The mode is sent with nine steps keyed from 1, and the last step's name sits under key
        // 9.
        assertEquals(9, sent.get("steps").getAsInt());
        assertEquals("Этап10", sent.getAsJsonObject("9").get("name").getAsString());

        ModesDimok modes = modes().get();
        ListView own = modes.findViewById(R.id.listView_modes_my);
        waitFor("the new mode listed", () -> own.getCount() == 1);
        assertEquals("Сало, этапов: 9", own.getItemAtPosition(0).toString());
    }

    @Test
    public void theStepEditorFollowsTheStepTypeAndSavesOnlyValidInput() throws Exception {
        ActivityController<builderNewMode> newMode = newMode();
        click(newMode.get(), R.id.button_addStep);
        // The editor writes into this shared object. Its starting TK of 25 and empty name show
        // whether a refused save wrote anything.
        Utils.KoptyBuilder built = Utils.builderStep;
        BuilderStep step = openChild(newMode, BuilderStep.class).get();
        EditText tk = step.findViewById(R.id.editText_tk_hand);
        EditText tp = step.findViewById(R.id.editText_tp);
        EditText hour = step.findViewById(R.id.editText_time_hour);
        EditText min = step.findViewById(R.id.editText_time_min);
        assertEquals("Этап 1", text(step, R.id.textView_step));
        // The first step type enables time but not TP.
        assertFalse(tp.isEnabled());
        assertTrue(hour.isEnabled() && min.isEnabled());

        ((Spinner) step.findViewById(R.id.spinner_typeStep)).setSelection(1);
        // Idling runs the spinner's selection listener, which sets the fields' states.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tp.isEnabled());
        assertFalse(hour.isEnabled() || min.isEnabled());
        // The second type enables TP, disables the time, and sets the minutes to 10.
        assertEquals("10", min.getText().toString());
        ((Spinner) step.findViewById(R.id.spinner_typeStep)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tp.isEnabled() && hour.isEnabled() && min.isEnabled());

        ((EditText) step.findViewById(R.id.editText_bs_nameStep)).setText("Жарка");
        ((Spinner) step.findViewById(R.id.spinner_konv)).setSelection(1);
        ((Spinner) step.findViewById(R.id.spinner_prod)).setSelection(2);
        // Each row breaks one rule: TK 116, TP 14, hour 73, minute 60, or an empty hour. The valid
        // set below uses 72 and 59, so those upper bounds are accepted.
        String[][] invalid = {{"116", "50", "1", "0"}, {"80", "14", "1", "0"}, {"80", "50", "73", "0"}, {"80", "50", "1", "60"}, {"80", "50", "", "0"}};
        for (String[] values : invalid) {
            tk.setText(values[0]);
            tp.setText(values[1]);
            hour.setText(values[2]);
            min.setText(values[3]);
            click(step, R.id.button_bs_ok);
            assertEquals("Введены Некорректные параметры.\nДанные этапа не сохранены", toast());
            // A refused save keeps the editor open and writes nothing to the shared step.
            assertFalse(step.isFinishing());
            assertEquals(25, built.TK);
            assertEquals("", built.stepStr);
        }

        tk.setText("80");
        tp.setText("50");
        hour.setText("72");
        min.setText("59");
        click(step, R.id.button_bs_ok);
        assertEquals("Данные сохранены", toast());
        // A valid save closes the editor and sets Utils.updateSteps for the parent to read.
        assertTrue(step.isFinishing() && Utils.updateSteps);
        assertEquals("Жарка", built.stepStr);
        assertEquals(2, built.typeStep);
        assertEquals(80, built.TK);
        assertEquals(50, built.TP);
        assertEquals(72, built.hour);
        assertEquals(59, built.minute);
        // The spinners' indices are stored as they are: konv 1, prod 2, and par stays 0 because
        // its spinner was not touched.
        assertEquals(1, built.Konv);
        assertEquals(0, built.Par);
        assertEquals(2, built.Prod);
    }

    @Test
    public void theRunningModeIsLoadedEditedAndApplied() throws Exception {
        // The device now reports the hot mode as running, and Work shows it on a later poll.
        ba().answer("/startStandartMode", json("{\"name\": \"" + HOT + "\"}"));
        Work work = WorkTest.localWork();
        pollUntil("the running mode", () -> text(work, R.id.textView_status).equals("Готовим"));
        click(work, R.id.button_work_correctWork);
        ActivityController<builderRealMode> real = openedController(work, builderRealMode.class);
        ListView steps = real.get().findViewById(R.id.listView_realSteps);
        // The running mode's three steps are fetched from the device.
        waitFor("the running steps", () -> steps.getCount() == 3);
        assertEquals("Режим: " + HOT, text(real.get(), R.id.textView_realModeChange));
        assertEquals(List.of("Этап 1: Подсушка", "Этап 2: Копчение", "Этап 3: Доведение"), rows(steps));

        tapRow(steps, 0);
        ActivityController<BuilderStep> step = openChild(real, BuilderStep.class);
        // In a running mode a step's name cannot be edited.
        assertFalse(step.get().findViewById(R.id.editText_bs_nameStep).isEnabled());
        ((EditText) step.get().findViewById(R.id.editText_tk_hand)).setText("70");
        click(step.get(), R.id.button_bs_no);
        back(real, step);
        // The list rows are the step objects themselves. A cancelled edit leaves the running value
        // of 60.
        assertEquals(60, ((Utils.KoptyBuilder) steps.getItemAtPosition(0)).TK);

        tapRow(steps, 0);
        step = openChild(real, BuilderStep.class);
        ((EditText) step.get().findViewById(R.id.editText_tk_hand)).setText("65");
        click(step.get(), R.id.button_bs_ok);
        back(real, step);

        // the third step is of the third type: it opens with its own TP and time
        tapRow(steps, 2);
        step = openChild(real, BuilderStep.class);
        // Idling runs the posted spinner selection for the step's type before its fields are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("75", text(step.get(), R.id.editText_tp));
        assertEquals("20", text(step.get(), R.id.editText_time_min));
        click(step.get(), R.id.button_bs_ok);
        back(real, step);

        // Apply sends the whole mode. Step 1 carries the edit to 65, step 2 is unchanged, step 3
        // keeps its own TP and time, and the editor closes after the device accepts.
        click(real.get(), R.id.button_applyRealChange);
        waitFor("the changed step", () -> ba().mode.getAsJsonObject("1").get("TK").getAsInt() == 65);
        assertEquals("Копчение", ba().mode.getAsJsonObject("2").get("name").getAsString());
        assertEquals(75, ba().mode.getAsJsonObject("3").get("TP").getAsInt());
        assertEquals(20, ba().mode.getAsJsonObject("3").get("minute").getAsInt());
        waitFor("the editor closed", real.get()::isFinishing);
    }

    @Test
    public void anAnswerThatIsNotJsonIsANetworkError() throws Exception {
        ba().answer("/startStandartMode", json("{\"name\": \"" + HOT + "\"}"));
        Work work = WorkTest.localWork();
        pollUntil("the running mode", () -> text(work, R.id.textView_status).equals("Готовим"));
        // The API now points at a host that answers every path with a plain OK, so each request
        // gets text that is not JSON.
        otherHost("OK");
        DimokAPI.setUrl(OTHER_HOST);
        click(work, R.id.button_work_modes);
        ModesDimok modes = opened(work, ModesDimok.class);
        waitForToast("Ошибка, возможно что-то с сетью");
        // The failed fetch leaves the list empty.
        assertEquals(0, ((ListView) modes.findViewById(R.id.listView_modes_standart)).getCount());

        // The toast is reset so that the same text is waited for afresh.
        ShadowToast.reset();
        click(work, R.id.button_work_correctWork);
        builderRealMode real = opened(work, builderRealMode.class);
        waitForToast("Ошибка, возможно что-то с сетью");
        // When the running mode cannot be loaded, the editor closes itself.
        assertTrue(real.isFinishing());
    }

    @Test
    public void lastLogShowsTheDevicesText() throws Exception {
        ba().answer("/startStandartMode", json("{\"name\": \"" + HOT + "\"}"));
        // An empty answer to /stopKopch leaves the device stopped, so the log dialog reports the
        // hot mode as stopped at step 1 after zero running time.
        ba().answer("/stopKopch", new JsonObject());
        Navigator_BA_128x64 nav = openLocal(ba(), Navigator_BA_128x64.class);
        DimokAPI.getLastLog(nav);
        String log = waitForDialog("Последние сохраненные данные готовки:");
        assertEquals("Режим: " + HOT + " остановлен\nЭтап: 1\nВремя работы: 00:00", log);
    }
}
