; the Dwarf: drops a DAT bomb on every fourth cell
bomb    DAT #0, #0
start   ADD #4, bomb
        MOV bomb, @bomb
        JMP start
        END start
