TS segment 2
