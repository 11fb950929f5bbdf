/*
 * Binds the editor's property panel (name, X, Y, width, height and angle fields, plus four layer
 * buttons) to the ProgramFile selected in the edit fragment. Drag callbacks from the fragment copy
 * the file's position into the fields. Edits typed into the fields write back into the file's
 * PointRect, redraw the fragment and send the new position through the websocket client. A shared
 * editable flag is raised only while setProperty fills the fields, so the text watchers can tell
 * those updates from user typing. The layer buttons ask the server to reorder the file and, once
 * it succeeds, reorder the project's local file list to match.
 */
package com.jalrotro.kommander.activity.helper;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.DragEvent;
import android.view.View;
import android.widget.EditText;

import com.jalrotro.kommander.activity.zk.EditorKommanderFragment;
import com.jalrotro.kommander.http.WSClient;
import com.jalrotro.kommander.model.KommanderMsg;
import com.jalrotro.kommander.model.PointRect;
import com.jalrotro.kommander.model.ProgramFile;
import com.jalrotro.kommander.utils.InputFilterMinMax;
import com.jalrotro.kommander.widget.KommanderEditFragment;

import java.util.List;

/**
 * Built once per editor fragment; the constructor installs every listener, so no other setup call
 * is needed.
 */
public class KommanderEditHelper {
    private final EditorKommanderFragment aty;
    /**
     * True only while setProperty writes into the fields; Watcher checks it so those writes are
     * not echoed back to the model or server.
     */
    private boolean editable;

    public KommanderEditHelper(EditorKommanderFragment aty) {
        this.aty = aty;
        // Each numeric field gets a min/max input filter; width and height are further raised to a
        // minimum of 20 by their limit overrides below.
        aty.propertyX.setFilters(new InputFilter[]{new InputFilterMinMax(-50000, 50000)});
        aty.propertyY.setFilters(new InputFilter[]{new InputFilterMinMax(-30000, 30000)});
        aty.propertyW.setFilters(new InputFilter[]{new InputFilterMinMax(0, 50000)});
        aty.propertyH.setFilters(new InputFilter[]{new InputFilterMinMax(0, 50000)});
        aty.propertyAng.setFilters(new InputFilter[]{new InputFilterMinMax(0, 359)});

        // Starts with nothing selected, so all fields are blank and disabled until the fragment
        // reports a file.
        setProperty(null);
        // During a drag the fields follow the file on every step, but the position is sent to the
        // server only once, at onEnd.
        aty.mKommanderEditFragment.setOnPositionChangedListener(new KommanderEditFragment.PositionChanged() {
            @Override
            public void onStart(ProgramFile file) {
                setProperty(file);
                // Only the start of a drag is reported to the owning fragment as a selection
                // change.
                aty.onSelectChange(file, true);
            }

            @Override
            public void onChange(ProgramFile file) {
                setProperty(file);
            }

            @Override
            public void onEnd(ProgramFile file) {
                setProperty(file);
                // Send failures are ignored; the local model keeps the dragged position either
                // way.
                aty.wsClient.send(KommanderMsg.programFilePosition(file.getId(), file.getPosition()), Object.class).subscribe(optional -> {
                }, e -> {
                });
            }

            @Override
            public void onDropFile(View v, DragEvent event, boolean local) {

            }

            @Override
            public WSClient getWsClient() {
                return aty.wsClient;
            }

        });
        addListener(aty.propertyX, new EditTextChangeListener() {
            @Override
            public void change(ProgramFile file, int v) {
                file.getPosition().setX(v);
            }
        });
        addListener(aty.propertyY, new EditTextChangeListener() {
            @Override
            public void change(ProgramFile file, int v) {
                file.getPosition().setY(v);
            }
        });
        addListener(aty.propertyW, new EditTextChangeListener() {
            @Override
            public void change(ProgramFile file, int v) {
                file.getPosition().setWidth(v);
            }

            // A width below 20 is not applied while typing. For example, "5" gives limit 20, which
            // is not 5, so the watcher ignores it; only when the field loses focus is it raised to
            // 20 and sent.
            @Override
            public int limit(int value) {
                return value < 20 ? 20 : value;
            }
        });
        addListener(aty.propertyH, new EditTextChangeListener() {
            @Override
            public void change(ProgramFile file, int v) {
                file.getPosition().setHeight(v);
            }

            @Override
            public int limit(int value) {
                return value < 20 ? 20 : value;
            }
        });
        addListener(aty.propertyAng, new EditTextChangeListener() {
            @Override
            public void change(ProgramFile file, int v) {
                file.getPosition().setAngle(v);
            }
        });

        // Each layer button disables itself until the server replies, and both the success and
        // error handlers re-enable it.
        aty.properyMoveTop.setOnClickListener((view) -> {
            ProgramFile select = aty.mKommanderEditFragment.getSelect();
            if (select == null) return;
            view.setEnabled(false);
            // The local list is reordered only after the server acknowledges the request.
            aty.wsClient.send(KommanderMsg.layerAdjust(select.getId(), 1), Object.class).subscribe(opt -> {
                List<ProgramFile> programFiles = aty.mProjectInfo.getProgramFiles();
                // The last file is drawn on top, so moving to the top puts it at the end.
                if (programFiles.remove(select)) {
                    programFiles.add(select);
                }
                view.setEnabled(true);
            }, throwable -> {
                view.setEnabled(true);
            });
        });

        aty.properyMoveBottom.setOnClickListener((view) -> {
            ProgramFile select = aty.mKommanderEditFragment.getSelect();
            if (select == null) return;
            view.setEnabled(false);
            aty.wsClient.send(KommanderMsg.layerAdjust(select.getId(), 2), Object.class).subscribe(opt -> {
                List<ProgramFile> programFiles = aty.mProjectInfo.getProgramFiles();
                if (programFiles.remove(select)) {
                    // The first file is drawn first, so moving to the bottom puts it at index 0.
                    programFiles.add(0, select);
                }
                view.setEnabled(true);
            }, e -> {
                view.setEnabled(true);
            });
        });

        aty.properyMoveUp.setOnClickListener(view -> {
            view.setEnabled(false);

            ProgramFile select = aty.mKommanderEditFragment.getSelect();
            if (select == null) return;
            view.setEnabled(false);
            aty.wsClient.send(KommanderMsg.layerAdjust(select.getId(), 3), Object.class).subscribe((opt) -> {
                List<ProgramFile> programFiles = aty.mProjectInfo.getProgramFiles();
                int i = programFiles.indexOf(select);
                // Swaps with the next file only when one exists; for example, in a list of 3, a
                // file at index 2 stays put.
                if (i >= 0 && i + 1 < programFiles.size()) {
                    programFiles.remove(i);
                    programFiles.add(i + 1, select);
                }
                view.setEnabled(true);
            }, e -> {
                view.setEnabled(true);
            });
        });

        aty.properyMoveDown.setOnClickListener((view) -> {
            view.setEnabled(false);
            ProgramFile select = aty.mKommanderEditFragment.getSelect();
            if (select == null) return;
            view.setEnabled(false);
            aty.wsClient.send(KommanderMsg.layerAdjust(select.getId(), 4), Object.class).subscribe(opt -> {
                List<ProgramFile> programFiles = aty.mProjectInfo.getProgramFiles();
                int i = programFiles.indexOf(select);
                // A file at index 0 is already lowest and does not move; a file missing from the
                // list (-1) is also skipped.
                if (i > 0) {
                    programFiles.remove(i);
                    programFiles.add(i - 1, select);
                }
                view.setEnabled(true);
            }, e -> {
                view.setEnabled(true);
            });
        });
    }

    /**
     * Fills the panel from a file, or clears and disables it for null. Called on construction and
     * by every drag callback.
     */
    public void setProperty(ProgramFile programFile) {
        // Raised for the whole body so the setText calls below update Watcher.ss without
        // triggering onInt.
        editable = true;
        if (programFile == null) {
            aty.properyMoveTop.setEnabled(false);
            aty.properyMoveBottom.setEnabled(false);
            aty.properyMoveUp.setEnabled(false);
            aty.properyMoveDown.setEnabled(false);
            aty.properyMoveTop.setEnabled(false);
            aty.propertyName.setText(null);
            aty.propertyX.setEnabled(false);
            aty.propertyX.setText(null);
            aty.propertyY.setEnabled(false);
            aty.propertyY.setText(null);
            aty.propertyW.setEnabled(false);
            aty.propertyW.setText(null);
            aty.propertyH.setEnabled(false);
            aty.propertyH.setText(null);
            aty.propertyAng.setEnabled(false);
            aty.propertyAng.setText(null);
        } else {
            aty.properyMoveTop.setEnabled(true);
            aty.properyMoveBottom.setEnabled(true);
            aty.properyMoveUp.setEnabled(true);
            aty.properyMoveDown.setEnabled(true);
            aty.propertyName.setText(programFile.getName());
            PointRect position = programFile.getPosition();
            aty.propertyX.setEnabled(true);
            // Coordinates are rounded to whole numbers for display; for example, 12.6 shows as
            // "13".
            setText(aty.propertyX, "" + Math.round(position.getX()));
            aty.propertyY.setEnabled(true);
            setText(aty.propertyY, "" + Math.round(position.getY()));
            aty.propertyW.setEnabled(true);
            setText(aty.propertyW, "" + Math.round(position.getWidth()));
            aty.propertyH.setEnabled(true);
            setText(aty.propertyH, "" + Math.round(position.getHeight()));
            aty.propertyAng.setEnabled(true);
            int angle = Math.round(position.getAngle());
            // Rounding can yield 360 (for example 359.7), which is shown as 0 to stay within the
            // field's 0 to 359 filter.
            if (angle == 360) angle = 0;
            setText(aty.propertyAng, "" + angle);
        }
        editable = false;
    }

    /**
     * Wires a field both ways. Each parsed change is applied at once if it already passes the
     * limit. When the field loses focus, any out-of-limit or unparseable value is corrected and
     * applied.
     */
    private void addListener(final EditText tv, EditTextChangeListener l) {
        tv.addTextChangedListener(new Watcher() {
            @Override
            public void onInt(int v) {
                final ProgramFile select = aty.mKommanderEditFragment.getSelect();
                if (select == null) return;
                // Values the limit would alter are left for the focus handler. This way a partial
                // entry such as "2" on the way to "200" does not make the width jump to 20.
                if (l.limit(v) != v) return;
                l.change(select, v);
                aty.mKommanderEditFragment.invalidate();
                // Every accepted keystroke sends a position update, and errors are ignored.
                aty.wsClient.send(KommanderMsg.programFilePosition(select.getId(), select.getPosition()), Object.class).subscribe(opt -> {
                }, e -> {
                });
            }
        });
        tv.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                final ProgramFile select = aty.mKommanderEditFragment.getSelect();
                if (select == null) return;
                if (!hasFocus) {
                    try {
                        int value = Integer.parseInt(tv.getText().toString());
                        // A value already within the limit was applied while typing, so nothing
                        // more is needed.
                        int limited = l.limit(value);
                        if (limited == value) return;
                        l.change(select, limited);
                        aty.mKommanderEditFragment.invalidate();
                        aty.wsClient.send(KommanderMsg.programFilePosition(select.getId(), select.getPosition()), Object.class).subscribe(opt -> {
                        }, e -> {
                        });
                    } catch (Exception e) {
                        // Text that does not parse on blur is treated as 0 and passed through the
                        // limit, giving 20 for width or height and 0 otherwise; the model is
                        // updated, redrawn and sent to the server.
                        int limited = l.limit(0);
                        l.change(select, limited);
                        aty.mKommanderEditFragment.invalidate();
                        aty.wsClient.send(KommanderMsg.programFilePosition(select.getId(), select.getPosition()), Object.class).subscribe(opt -> {
                        }, err -> {
                        });
                    }
                } else {
                    // 光标移到末尾
                    EditText editText = (EditText) v;
                    editText.setSelection(editText.length());
                }
            }
        });
    }

    /**
     * Skipping unchanged text keeps the cursor where it is and avoids a needless watcher call;
     * otherwise the cursor is moved to the end.
     */
    private static void setText(EditText editText, String text) {
        if (text.equals(editText.getText().toString())) return;
        editText.setText(text);
        editText.setSelection(text.length());
    }

    /**
     * change writes an int into one property of the selected file's position. limit returns the
     * value to use; a result that differs from its input marks the typed value as not yet
     * acceptable.
     */
    private interface EditTextChangeListener {
        void change(ProgramFile select, int v);

        default int limit(int value) {
            return value;
        }
    }

    private abstract class Watcher implements TextWatcher {
        /**
         * Last text seen by this field's watcher, so repeated afterTextChanged calls with
         * identical text are ignored.
         */
        String ss = null;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // During setProperty the text is only recorded; for example, when "120" is filled in,
            // ss becomes "120" and nothing is sent.
            if (editable) {
                ss = s.toString();
                return;
            }
            if (s.toString().equals(ss)) return;
            ss = s.toString();
            try {
                int v = Integer.parseInt(ss);
                onInt(v);
            } catch (NumberFormatException e) {
                // Empty text counts as 0, so clearing the X field moves the file to X 0 at once.
                // Clearing width gives 0, which its limit rejects until the field loses focus and
                // 20 is applied. Text such as "-" is ignored.
                if (s.length() == 0) onInt(0);
            }
        }

        public abstract void onInt(int v);
    }
}
