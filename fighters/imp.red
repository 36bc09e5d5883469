; the Imp: copies itself one cell ahead, forever
        MOV 0, 1
