package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Stand-in for SectionedRecyclerViewAdapter of the sectioned RecyclerView adapter library
 * (io.github.luizgrp.sectionedrecyclerviewadapter), whose support-library build no registry serves
 * here: a RecyclerView adapter that shows its sections one after the other, each as its header
 * (when it has one) followed by its items, and hands creating and binding rows to the section.
 * Own code.
 */
public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ArrayList<Section> sections = new ArrayList<>();

    public void addSection(Section section) {
        sections.add(section);
    }

    public void removeAllSections() {
        sections.clear();
    }

    /** The adapter position of the section's item at position (counted in its content items). */
    public int getPositionInAdapter(Section section, int position) {
        int start = 0;
        for (Section s : sections) {
            if (s == section) {
                return start + (s.hasHeader() ? 1 : 0) + position;
            }
            start += s.getSectionItemsTotal();
        }
        throw new IllegalArgumentException("The section is not in this adapter");
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Section section : sections) {
            count += section.getSectionItemsTotal();
        }
        return count;
    }

    /** Two view types a section: 2 * its index for its header, one more for its items. */
    @Override
    public int getItemViewType(int position) {
        int start = 0;
        for (int i = 0; i < sections.size(); i++) {
            Section section = sections.get(i);
            int total = section.getSectionItemsTotal();
            if (position < start + total) {
                return 2 * i + ((section.hasHeader() && position == start) ? 0 : 1);
            }
            start += total;
        }
        throw new IndexOutOfBoundsException("No row at " + position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Section section = sections.get(viewType / 2);
        boolean header = viewType % 2 == 0;
        View view = LayoutInflater.from(parent.getContext())
                .inflate(header ? section.getHeaderResourceId() : section.getItemResourceId(), parent, false);
        return header ? section.getHeaderViewHolder(view) : section.getItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int start = 0;
        for (Section section : sections) {
            int total = section.getSectionItemsTotal();
            if (position < start + total) {
                int index = position - start;
                if (section.hasHeader()) {
                    if (index == 0) {
                        section.onBindHeaderViewHolder(holder);
                        return;
                    }
                    index--;
                }
                section.onBindItemViewHolder(holder, index);
                return;
            }
            start += total;
        }
        throw new IndexOutOfBoundsException("No row at " + position);
    }
}
