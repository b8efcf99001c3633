/*
 * Keeps the given stack and list themselves, not copies, so pushes and pops made through the tab
 * show through getFolderStack. The stack reference is fixed, but the selected-files list can be
 * replaced whole.
 */
package cloud7.antivirus.model;

import java.util.List;
import java.util.Stack;

/** The file-and-folder tab's state: the folders opened, innermost on top, and the selected files. */
public class ScanState {
    private final Stack<FileItem> folderStack;
    private List<FileItem> selectedFiles;

    public ScanState(Stack<FileItem> folderStack, List<FileItem> selectedFiles) {
        this.folderStack = folderStack;
        this.selectedFiles = selectedFiles;
    }

    public Stack<FileItem> getFolderStack() {
        return folderStack;
    }

    public List<FileItem> getSelectedFiles() {
        return selectedFiles;
    }

    public void setSelectedFiles(List<FileItem> selectedFiles) {
        this.selectedFiles = selectedFiles;
    }
}
