TS segment 1
